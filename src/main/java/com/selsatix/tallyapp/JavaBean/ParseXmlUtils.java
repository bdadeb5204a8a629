/*
 * Parses XML replies passed in as strings with an Android pull parser and returns one piece of
 * each: a connect-test result, a service port, or the program and preview ids. Every method walks
 * the events in order. It creates a holder object when its wrapper element opens and fills it from
 * child elements that come later. A parse error is printed and whatever was gathered so far is
 * returned. All three methods rebuild the same stream, parser and event fields, so calls on one
 * instance must not overlap across threads.
 */
package com.selsatix.tallyapp.JavaBean;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class ParseXmlUtils {
    /**
     * Shared by the three parse methods and reset at the start of each call; nothing read later
     * depends on a previous call's values.
     */
    private ByteArrayInputStream tInputStringStream;
    private int eventType;
    private XmlPullParser xpp;
    /**
     *  地址连接分析，结果返回
     */
    public String ParseTestConnect(String ConnentResult) {
        // The returned value comes from the response holder, not from this variable; a reply
        // without a TestConnectResponse element returns "".
        String ResultId = "";
        TestConnectServiceInfo.TestConnectResponse TestConnect = null;
        //将傳回的XML資料轉成流資料
        tInputStringStream = new ByteArrayInputStream(
                ConnentResult.getBytes());
        xpp = Xml.newPullParser();
        eventType = 0;
        try {
            xpp.setInput(tInputStringStream, "UTF-8");
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {    //判断事件类型
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Envelope and Body are passed over; only the response element and its
                        // result child affect the outcome.
                        if (xpp.getName().equals("Envelope")) {

                        } else if (xpp.getName().equals("Body")) {

                        } else if (xpp.getName().equals("TestConnectResponse")) {
                            TestConnect = new TestConnectServiceInfo.TestConnectResponse();
                        } else if (xpp.getName().equals("result")) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the following next() moves past it.
                            ResultId = xpp.nextText();
                            // If result comes before TestConnectResponse, TestConnect is still
                            // null; the NullPointerException is caught below and the method
                            // returns "".
                            TestConnect.setResult(ResultId);
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("Envelope")) {
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TestConnect != null ? TestConnect.getResult() : "";
    }

    /**
     * 分析連接端口號
     */
    public String ParseGetConnectPort(String GetConnectPort){
        ConnectPortServiceInfo connectPort = null;

        tInputStringStream = new ByteArrayInputStream(GetConnectPort.getBytes());
        xpp  = Xml.newPullParser();
        eventType = 0;
        try {
            xpp.setInput(tInputStringStream, "UTF-8");
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Each NRCP start makes a fresh holder, so if several appear only the last
                        // one's values are returned.
                        if (xpp.getName().equals("NRCP")) {
                            connectPort = new ConnectPortServiceInfo();
                        }else if (xpp.getName().equals("DeviceType")) {
                            // The device type is stored but not returned; callers get only the
                            // port.
                            connectPort.setDeviceType(xpp.nextText());
                        } else if (xpp.getName().equals("WebServicesPort")) {
                            // For <NRCP><WebServicesPort>8080</WebServicesPort></NRCP> this reads
                            // "8080", which is returned as is.
                            String WebServicesPortID = xpp.nextText();
                            connectPort.setWebServicesPort(WebServicesPortID);
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.END_TAG:
                        if(xpp.getName().equals("NRCP")){
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when the reply has no NRCP element.
        return connectPort != null ? connectPort.getWebServicesPort() : null;
    }

    /**
     * ChannelInfo信息分析
     */
    public ChannelServiceInfo ParseChannelInfo(String ChannelInfo) {
        ChannelServiceInfo ChannelIdInfo = null;
        tInputStringStream = new ByteArrayInputStream(ChannelInfo.getBytes());
        xpp = Xml.newPullParser();
        eventType = 0;
        try {
            xpp.setInput(tInputStringStream, "UTF-8");
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {    //判断事件类型
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Unlike the other two methods there is no END_TAG case; end tags simply
                        // fall through to next().
                        if (xpp.getName().equals("GetTallyCallStatusResponse")) {
                            ChannelIdInfo = new ChannelServiceInfo();
                        } else if (xpp.getName().equals("pgm-id")) {
                            // A pgm-id or pvw-id before the response element hits a null holder;
                            // the exception is caught and the method returns null.
                            ChannelIdInfo.setPgm(xpp.nextText());
                        }else if(xpp.getName().equals("pvw-id")){
                            ChannelIdInfo.setPvw(xpp.nextText());
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if no GetTallyCallStatusResponse was seen; an id missing from the reply stays null
        // in the returned object.
        return ChannelIdInfo;
    }



}
