/*
 * Top-level holder whose options list carries each App2AppsOptionDto entry.
 */
package jp.co.solnevan.mtl.userlog.dto;

import java.util.List;

/**
 * キャンペーンログのリスト(mtl_app2apps.json).
 */
public class App2AppsDto {
    public List<App2AppsOptionDto> options;
}
