/*
 * A Serializable type with no fields; the fixed serialVersionUID keeps its serialized form stable.
 */
package cn.evnefen.tomotopaper.item;

import java.io.Serializable;

/**
 * 图片的小图，随 GridItem、MainItem 一起序列化
 */
public class SmallImagItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
