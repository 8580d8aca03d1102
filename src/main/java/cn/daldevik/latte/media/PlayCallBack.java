/*
 * Static callbacks keyed by an integer handle; each Java one ignores its arguments and returns 0,
 * and NativeplayInit is implemented in native code.
 */
package cn.daldevik.latte.media;

public class PlayCallBack 
{
	public static int WriteLog(int iHandle,String strBuffer)
	{
		return 0;
	}
	
	public static int PlayOver(int iHandle,int exitCode)
	{
		return 0;
	}
	
    public static int ProgrameIn(int iHandle,double dPercent)
    {
    	return 0;
    }
    
    public static int PlayOrCache(int iHandle,int iStatus)
    {
    	return 0;
    }
    
    public static native int NativeplayInit();
}
