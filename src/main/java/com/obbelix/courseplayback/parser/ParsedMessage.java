/*
 * Decodes the JSON payload of one order line. parse reads MsgType and, for the three page-turn
 * types 2, 102 and 13, builds a PageTurnEvent from that type's own field names. Callers construct
 * the object, call parse, then read getParsedType and getResult. Before parse, or for any other
 * MsgType, the type stays -1 and the result stays null.
 */
package com.obbelix.courseplayback.parser;

import com.obbelix.courseplayback.entities.PageTurnEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedMessage {
    private long timeMs = 0;
    /**
     * Holds the kind column of the order line and is passed unchanged into PageTurnEvent.
     */
    private int sinkType = 0;
    private String payload = "";
    private int parsedType = -1;
    private PageTurnEvent result = null;
    public ParsedMessage(long timeMs,int sinkType,String payload){
        this.timeMs = timeMs;
        this.sinkType = sinkType;
        this.payload = payload;
    }

    /**
     * Malformed JSON, a missing MsgType or a field of the wrong type throws JSONException. The
     * exception is logged and leaves parsedType at -1 and result null.
     */
    public void parse(){
        try {
            JSONObject obj = new JSONObject(payload);
            int msgType = obj.getInt("MsgType");
            // A MsgType other than 2, 102 or 13 matches no case and leaves parsedType -1 and
            // result null, without an exception.
            switch (msgType){
                case 2:
                    this.parsedType = 2;
                    int whiteCurIndex = 0;
                    int whiteSinkId = 0;
                    int whitePageId = 0;
                    int whitePageType = 0;
                    int whiteDirection = 0;
                    String whiteUrl = "";
                    // Each optional key falls back to 0 or an empty string when absent, so
                    // {"MsgType":2} alone still yields an event with index 0.
                    if(obj.has("CurIndex")) whiteCurIndex = obj.getInt("CurIndex");
                    if(obj.has("SinkID")) whiteSinkId = obj.getInt("SinkID");
                    if(obj.has("PageID")) whitePageId = obj.getInt("PageID");
                    if(obj.has("PageType")) whitePageType = obj.getInt("PageType");
                    if(obj.has("URL")) whiteUrl = obj.getString("URL");
                    if(obj.has("Direction")) whiteDirection = obj.getInt("Direction");
                    if(obj.has("ppt_count")) obj.getInt("ppt_count");
                    this.result = new PageTurnEvent(timeMs, sinkType,parsedType,whiteCurIndex,whiteSinkId,whitePageId,whitePageType,whiteUrl,whiteDirection);
                    break;

                case 102:
                    this.parsedType = 102;
                    int videoIndex = 0;
                    int videoId = 0;
                    String videoUrl = "";
                    int videoDirection = 0;
                    // Type 102 names its fields idx, pageid, url and rot and has no sink ID or
                    // page type, so those two are passed as 0.
                    if(obj.has("idx")) videoIndex = obj.getInt("idx");
                    if(obj.has("pageid")) videoId = obj.getInt("pageid");
                    if(obj.has("url")) videoUrl = obj.getString("url");
                    if(obj.has("rot")) videoDirection = obj.getInt("rot");
                    this.result = new PageTurnEvent(timeMs, sinkType,parsedType,videoIndex,0,videoId,0,videoUrl,videoDirection);
                    break;

                case 13:
                    this.parsedType = 13;
                    int formulaCurIndex = 0;
                    String formulaUrl = "";
                    int formulaDirection = 0;
                    // Type 13 supplies only an index, url and rotate_direction; the other event
                    // fields are 0.
                    if(obj.has("CurIndex")) formulaCurIndex = obj.getInt("CurIndex");
                    if(obj.has("url")) formulaUrl = obj.getString("url");
                    if(obj.has("rotate_direction")) formulaDirection = obj.getInt("rotate_direction");
                    this.result = new PageTurnEvent(timeMs, sinkType,parsedType,formulaCurIndex,0,0,0,formulaUrl,formulaDirection);
                    break;
            }
        }catch (JSONException e){
            // This reset is needed because the type is set before the fields are read. With
            // MsgType 2 and a non-numeric CurIndex, parsedType would otherwise stay 2 while result
            // stays null.
            this.parsedType = -1;
            e.printStackTrace();
        }
    }

    public int getParsedType(){return this.parsedType;}
    public PageTurnEvent getResult(){return this.result;}
}
