/*
 * String constants shared across the package; the final class holds only static values.
 */
package cn.daldevik.latte.utils;

public final class KeyConstants
{
    public final static String MASKER_TYPE = "CVVO";

    public static final String VOICE_TYPE = "voice_type";
    public static final String VOICE_NAME = "voice_name";
    public static final String TEACHER_TERMID = "teacher_termid";
}
