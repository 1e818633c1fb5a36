/*
 * Both paths take the same bundle and key, so callers need not check the API level. Reflection
 * failures are printed, leaving getBinder returning null and putBinder with no effect.
 */
package com.talrobex.framework.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 在Bundle中存取IBinder，API 18以下通过反射调用隐藏方法
 */
public class BundleBinderUtils {


    /**
     * Looked up once when the class loads; a NoSuchMethodException leaves that field and any later
     * one null, and only the branches below API 18 use them.
     */
    static Method getIBinderMethod ;
    static Method putIBinderMethod ;

    static {
        // 通过反射去获取两个方法
        try {
            getIBinderMethod = Bundle.class.getDeclaredMethod("getIBinder",String.class);
            putIBinderMethod = Bundle.class.getDeclaredMethod("putIBinder",String.class,IBinder.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取代理远程binder
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        IBinder result = null;
        if(Build.VERSION.SDK_INT>=18){
            result = bundle.getBinder(key);
        }else{
            try {
                // The reflected result is cast straight to IBinder; access and invocation errors
                // are printed and null is returned.
                result = (IBinder) getIBinderMethod.invoke(bundle,key);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 存储远程binder
     */
    public static void putBinder(Bundle bundle, String key, IBinder value){
        if (Build.VERSION.SDK_INT >= 18) {
            bundle.putBinder(key, value);
        } else {
            try {
                // Same reflective path as getBinder; errors are printed and the bundle is left
                // unchanged.
                putIBinderMethod.invoke(bundle,key, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
