/*
 * Maps each administrative level to the jsoup CSS selector that finds its entries on a page.
 */
package com.tornera.aab301;

/**
 * @info 地名词语爬取对应的检索层次
 * 
 */
public enum DM {
    PROVINCE(".provincetr td a"),CITY(".citytr"),COUNTY(".countytr"),TOWN(".towntr"),VILLAGE(".villagetr");
    DM(String sel){
    	selector=sel;
    }
    private String selector=null;
    public String val(){
    	return this.selector;
    }
}
