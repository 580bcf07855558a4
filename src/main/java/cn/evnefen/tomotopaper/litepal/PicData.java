/*
 * LitePal model for a stored picture. Extending DataSupport lets DataUtil save it and query,
 * update or delete its rows by column, and each field has a plain getter and setter.
 */
package cn.evnefen.tomotopaper.litepal;

import cn.evnefen.tomotopaper.item.SmallImagItem;

import java.util.List;

import org.litepal.crud.DataSupport;

public class PicData extends DataSupport{

	
	private String picType;
	/**
	 * DataUtil deletes and updates rows by matching this value, acting on every row that shares
	 * it.
	 */
	private String picId;
	private String picUrl;
	private String picName;
	private String picTime;
	private String iconUrl;
	private int picZanNum;
	private String buyState;
	private String picZone;
	/**
	 * insertPicData never sets this list, so rows saved through it leave it null.
	 */
	private List<SmallImagItem> smallImagList;
	
	
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public int getPicZanNum() {
		return picZanNum;
	}
	public void setPicZanNum(int picZanNum) {
		this.picZanNum = picZanNum;
	}
	public String getPicTime() {
		return picTime;
	}
	public void setPicTime(String picTime) {
		this.picTime = picTime;
	}
	public String getBuyState() {
		return buyState;
	}
	public void setBuyState(String buyState) {
		this.buyState = buyState;
	}
	public List<SmallImagItem> getSmallImagList() {
		return smallImagList;
	}
	public void setSmallImagList(List<SmallImagItem> smallImagList) {
		this.smallImagList = smallImagList;
	}
	public String getPicType() {
		return picType;
	}
	public void setPicType(String picType) {
		this.picType = picType;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getPicZone() {
		return picZone;
	}
	public void setPicZone(String picZone) {
		this.picZone = picZone;
	}
	
	
}
