/*
 * Serializable value holder for one grid picture, with a plain getter and setter for each field
 * and no logic, so it can travel as an Intent extra or through Java serialization.
 */
package cn.evnefen.tomotopaper.item;

import java.io.Serializable;
import java.util.List;

public class GridItem implements Serializable{

	/**
	 * Set explicitly, so serialization does not derive a version from the class shape;
	 * incompatible field changes need this value raised.
	 */
	private static final long serialVersionUID = 1L;
	
	private String picId;
	private String picUrl;
	private String picName;
	private String picTime;
	private String picType;
	/**
	 * Defaults to 0 when never set, while the other fields default to null.
	 */
	private int picZanNum;
	private String buyState;
	private String iconUrl;
	private String picZone;
	/**
	 * Serializing succeeds only if the list object and every element in it are themselves
	 * serializable.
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
