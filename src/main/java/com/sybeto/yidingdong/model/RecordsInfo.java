/*
 * Pairs one month's header texts with two parallel lists: infos holds the display lines of each
 * bill, and sources holds the bills themselves, of the caller's type T, at the same index. Callers
 * fill it through setters. Project and expenditure have getters but no setters here. The class
 * does not check that the two lists match in length, so a caller that fills one must fill the
 * other in step.
 */
package com.sybeto.yidingdong.model;

import java.util.ArrayList;

/**
 * One month of finance records: the header texts, one Info of display lines per bill, and the
 * bills themselves in the same order.
 */
public class RecordsInfo<T> {
    private String title;
    private String project;
    private String expenditure;
    /**
     * Entry i describes the bill at index i of sources.
     */
    private ArrayList<Info> infos;
    /**
     * The bill objects, matched to infos by position.
     */
    private ArrayList<T> sources;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProject() {
        return project;
    }

    public String getExpenditure() {
        return expenditure;
    }

    public ArrayList<Info> getInfos() {
        return infos;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show here.
     */
    public void setInfos(ArrayList<Info> infos) {
        this.infos = infos;
    }

    public ArrayList<T> getSources() {
        return sources;
    }

    /**
     * Stores the reference as given, like setInfos.
     */
    public void setSources(ArrayList<T> sources) {
        this.sources = sources;
    }

    /**
     * The six display lines of one bill.
     */
    public static class Info {
        /**
         * Each line is free text and stays null unless its setter is called.
         */
        private String line1, line2, line3, line4, line5, line6;

        public String getLine1() {
            return line1;
        }

        public void setLine1(String line1) {
            this.line1 = line1;
        }

        public String getLine2() {
            return line2;
        }

        public void setLine2(String line2) {
            this.line2 = line2;
        }

        public String getLine3() {
            return line3;
        }

        public void setLine3(String line3) {
            this.line3 = line3;
        }

        public String getLine4() {
            return line4;
        }

        public void setLine4(String line4) {
            this.line4 = line4;
        }

        public String getLine5() {
            return line5;
        }

        public void setLine5(String line5) {
            this.line5 = line5;
        }

        public String getLine6() {
            return line6;
        }

        public void setLine6(String line6) {
            this.line6 = line6;
        }
    }
}
