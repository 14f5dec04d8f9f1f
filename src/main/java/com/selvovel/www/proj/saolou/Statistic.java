/*
 * Holds one school's survey tallies as lists of Stat name/count pairs and turns each list into a
 * display line. Each formatting method walks its list and appends "label(count)  " for every
 * entry; five of the six look up the label in a Const table keyed by the numeric code in the Stat
 * name. A null or empty list yields an empty string, and a non-empty result ends with two spaces.
 */
package com.selvovel.www.proj.saolou;

import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.Const;

import java.io.Serializable;
import java.util.List;

/**
 * 扫楼统计
 */
public class Statistic implements Serializable{

	private int schId;
	
	private String schoolName;
	/**
	 * Any list may be null; the formatting methods below treat null like empty.
	 */
	private List<Stat> flows;
	private List<Stat> yys;
	private List<Stat> mobileSources;
	private List<Stat> txzc;
	private List<Stat> gifts;
	private List<Stat> mobileBrand;
	
	public int getSchId() {
		return schId;
	}
	public void setSchId(int schId) {
		this.schId = schId;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public List<Stat> getFlows() {
		return flows;
	}
	public void setFlows(List<Stat> flows) {
		this.flows = flows;
	}
	public List<Stat> getYys() {
		return yys;
	}
	public void setYys(List<Stat> yys) {
		this.yys = yys;
	}
	public List<Stat> getMobileSources() {
		return mobileSources;
	}
	public void setMobileSources(List<Stat> mobileSources) {
		this.mobileSources = mobileSources;
	}
	public List<Stat> getTxzc() {
		return txzc;
	}
	public void setTxzc(List<Stat> txzc) {
		this.txzc = txzc;
	}
	public List<Stat> getGifts() {
		return gifts;
	}
	public void setGifts(List<Stat> gifts) {
		this.gifts = gifts;
	}
	public List<Stat> getMobileBrand() {
		return mobileBrand;
	}
	public void setMobileBrand(List<Stat> mobileBrand) {
		this.mobileBrand = mobileBrand;
	}
	
	/**
	 * Example: flows [("2",5)] gives Const.getLiuliang().get(2) + "(5)  ". A name for which
	 * CommUtils.isNull is true keeps code 0 and gets the untallied label; a non-numeric name makes
	 * parseInt throw NumberFormatException.
	 */
	public String getFlowsStr(){
		String result = "";
		if(flows != null && flows.size() > 0){
			for(int x=0;x<flows.size();x++){
				Stat stat = flows.get(x);
				int code = 0;
				if(!CommUtils.isNull(stat.getName())){
					code = Integer.parseInt(stat.getName());
				}
				if(code == 0){
					result += "未统计(" + stat.getCnt() + ")  ";
				}else{
					result = result + Const.getLiuliang().get(code) + "(" + stat.getCnt() + ")  ";
				}
			}
			return result;
		}else{
			return result;
		}
	}
	
	public String getYYS(){
		String result = "";
		if(yys != null && yys.size() > 0){
			for(int x=0;x<yys.size();x++){
				Stat stat = yys.get(x);
				int code = 0;
				if(!CommUtils.isNull(stat.getName())){
					code = Integer.parseInt(stat.getName());
				}			
				// Unlike the other coded lists, code 0 is not special-cased here: it is looked up
				// in Const.getYys() like any other code.
				result = result + Const.getYys().get(code) + "(" + stat.getCnt() + ")  ";
			}
			return result;
		}else{
			return result;
		}
	}

	
	public String getmMobileSources(){
		String result = "";
		if(mobileSources != null && mobileSources.size() > 0){
			for(int x=0;x<mobileSources.size();x++){
				Stat stat = mobileSources.get(x);
				int code = 0;
				if(!CommUtils.isNull(stat.getName())){
					code = Integer.parseInt(stat.getName());
				}		
				// Same code-0 rule as getFlowsStr, with labels from Const.getmobileBuy().
				if(code == 0){
					result += "未统计(" + stat.getCnt() + ")  ";
				}else{
					result = result + Const.getmobileBuy().get(code) + "(" + stat.getCnt() + ")  ";		
				}
			}
			return result;
		}else{
			return result;
		}
	}
	
	public String getGiftsStr(){
		String result = "";
		if(gifts != null && gifts.size() > 0){
			for(int x=0;x<gifts.size();x++){
				Stat stat = gifts.get(x);
				int code = 0;
				if(!CommUtils.isNull(stat.getName())){
					code = Integer.parseInt(stat.getName());
				}		
				// Labels come from Const.getLipin(); code 0 gets the untallied label.
				if(code == 0){
					result += "未统计(" + stat.getCnt() + ")  ";
				}else{
					result = result + Const.getLipin().get(code) + "(" + stat.getCnt() + ")  ";		
				}
			}
			return result;
		}else{
			return result;
		}
	}
	
	public String getTxzcStr(){
		String result = "";
		if(txzc != null && txzc.size() > 0){
			for(int x=0;x<txzc.size();x++){
				Stat stat = txzc.get(x);
				int code = 0;
				if(!CommUtils.isNull(stat.getName())){
					code = Integer.parseInt(stat.getName());
				}		
				// Labels come from Const.getHuafei(); code 0 gets the untallied label.
				if(code == 0){
					result += "未统计(" + stat.getCnt() + ")  ";
				}else{
					result = result + Const.getHuafei().get(code) + "(" + stat.getCnt() + ")  ";		
				}
			}
			return result;
		}else{
			return result;
		}
	}
	
	public String getMobileBrandStr(){
		String result = "";
		if(mobileBrand != null && mobileBrand.size() > 0){
			for(int x=0;x<mobileBrand.size();x++){
				Stat stat = mobileBrand.get(x);		
				// Names are used as text, not codes, so nothing is parsed; a null name prints as
				// "null" through string concatenation.
				result = result + stat.getName() + "(" + stat.getCnt() + ")  ";
			}
			return result;
		}else{
			return result;
		}
	}
}
