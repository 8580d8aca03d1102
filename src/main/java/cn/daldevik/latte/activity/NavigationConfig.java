/*
 * Runtime-retained annotation on activity classes carrying navigation bar settings for reflection;
 * every element has a default, so ForgottenPassword sets only titleId.
 */
package cn.daldevik.latte.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NavigationConfig {
	
    public int titleId() default -1;
    
    public String titleValue() default "";
    
    public int leftIconId() default -1;
    
    public int rightIconId() default -1;
    
    public String mask() default "";
    
    public boolean isShow() default true;
}
