/*
 * Serializable holder for one picture on the main list, with a getter and setter per field and no
 * logic. Unlike the grid item it can carry a Drawable, and it has no type or zone fields.
 */
package cn.evnefen.tomotopaper.item;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public class MainItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String picId;
	private String picUrl;
	private String picName;
	private String picTime;
	/**
	 * Stays 0 until set.
	 */
	private int picZanNum;
	private String buyState;
	private String iconUrl;
	/**
	 * Drawable does not implement Serializable, so writing this object with Java serialization
	 * works only while this field is null.
	 */
	private Drawable drawable;
	/**
	 * Serializing needs the list and each element to be serializable as well.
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
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
}
