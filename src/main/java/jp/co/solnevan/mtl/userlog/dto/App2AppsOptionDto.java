/*
 * One campaign log entry held as four public strings; the timestamp is kept as text, so callers
 * must parse it themselves when they need a number.
 */
package jp.co.solnevan.mtl.userlog.dto;

/**
 * キャンペーンログ1件.
 */
public class App2AppsOptionDto {
    /** 広告主で決めたキャンペーンの種類を表す名前 */
    public String attr;
    /** インストールされるアプリの bundle */
    public String app;
    /** Unix時間(ミリ秒) */
    public String date;
    /** 流入元の identifier */
    public String from;

    public App2AppsOptionDto(String attr, String app, String date, String from) {
        this.attr = attr;
        this.app = app;
        this.date = date;
        this.from = from;
    }
}
