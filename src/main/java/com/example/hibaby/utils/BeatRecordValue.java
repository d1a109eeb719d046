package com.example.hibaby.utils;

/**
 * One sample of a record's beat file (brd): the heart rate at that tick, the fetal-movement mark
 * and the record's average rate. Gson writes it by field and fastjson reads it through the
 * setters, so the JSON names are rtHR, moveFlag and avgHR.
 */
public class BeatRecordValue {
    private int rtHR;
    private int moveFlag;
    private int avgHR;

    public int getRtHR() {
        return rtHR;
    }

    public void setRtHR(int rtHR) {
        this.rtHR = rtHR;
    }

    public int getMoveFlag() {
        return moveFlag;
    }

    public void setMoveFlag(int moveFlag) {
        this.moveFlag = moveFlag;
    }

    public int getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(int avgHR) {
        this.avgHR = avgHR;
    }
}
