/*
 * Builds the SOAP 1.1 envelopes sent to the switcher: each request is one element in namespace
 * urn:WSAgent, named after the operation, with a single password child. Both public methods go
 * through envelope, so they differ only in the operation name.
 */
package com.selsatix.tallyapp.JavaBean;

/**
 * SOAP 1.1 request bodies for the switcher's web service. Each one carries the password.
 */
public class StringXmlUtils {

    /**
     * 连接测试请求，SOAPAction urn:WSAgentTestConnect
     */
    public static String ConnectionReq(String password) {
        return envelope("TestConnect", password);
    }

    /**
     * 获取 pgm、pvw 通道请求，SOAPAction urn:WSAgentGetChannelNums
     */
    public static String getChannelInfoReq(String password) {
        return envelope("GetTallyCallStatus", password);
    }

    private static String envelope(String request, String password) {
        // The & is replaced first so the & of a later &lt; or &gt; isn't escaped again, e.g. a<b
        // becomes a&lt;b; a null password gives an empty element.
        String psw = password == null ? "" : password.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"urn:WSAgent\">"
                + "<SOAP-ENV:Body><ns:" + request + "><password>" + psw + "</password></ns:" + request + ">"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }
}
