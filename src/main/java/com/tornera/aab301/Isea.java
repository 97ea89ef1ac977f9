/*
 * Mutable bean for one node of a division tree, which XStream writes as an "area" element;
 * children holds nodes of the same type, so a whole tree is kept as a list of roots.
 */
package com.tornera.aab301;

import java.util.List;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * @info 行政区划的一个节点（省、市、县、镇、村）
 * 
 */
@XStreamAlias("area")
public class Isea {
	private String type;
	private int level;
	private String href;
	private String code;
	private String text;
	/**
	 * Leaves leave this null, and the tests test for null rather than for an empty list.
	 */
	private List<Isea> children;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List<Isea> getChildren() {
		return children;
	}
	public void setChildren(List<Isea> children) {
		this.children = children;
	}
}
