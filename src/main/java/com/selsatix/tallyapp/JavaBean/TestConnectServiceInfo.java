package com.selsatix.tallyapp.JavaBean;

/**
 * Holds the TestConnect reply of the switcher.
 */
public class TestConnectServiceInfo {

    public static class TestConnectResponse {
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
