package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 上传凭据: the upload fields the server issues for a file. The app reads them straight from
 * the JSON; this type is only held by MusicPaperFiles and Video4AS, which are Serializable.
 */
public class UploadValidate implements Serializable {
}
