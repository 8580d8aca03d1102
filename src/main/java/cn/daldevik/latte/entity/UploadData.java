/*
 * Mutable public-field holder with no accessors or checks; unset fields stay null.
 */
package cn.daldevik.latte.entity;

/**
 * 负责上传所有的数据实体类
 */
public class UploadData {
	public String category;
	public String path;
	public String relativeId;
	public String uuid;
	public String clientFilename;
}
