/*
 * One hourly chart entry: time label, level code choosing the badge colour, badge text, and du
 * setting the curve height.
 */
package com.talrito.zhiweibao.ui.view;

public class WeatherHModel {
    public String time;
    public String level;
    public String levelText;
    public int du;

    public WeatherHModel(String time, String level, String levelText, int du) {
        this.time = time;
        this.level = level;
        this.levelText = levelText;
        this.du = du;
    }
}
