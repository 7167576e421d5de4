/*
 * Base for HTTP result callbacks. At construction it reads the type argument T that the concrete
 * subclass gave ResultCallback and stores it in resultType. It offers no-op hooks for request
 * events alongside three abstract outcome methods. EMPTY is a shared String instance whose methods
 * do nothing.
 */
package com.ralbemex.net.callback;

import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ResultCallback<T> {
    public Type resultType;

    public ResultCallback() {
        resultType = resolveType(getClass());
    }

    /**
     * Works only when cls directly extends ResultCallback with a type argument; new
     * ResultCallback<List<User>>(){} yields List<User>. A raw subclass, or a class extending
     * another subclass, has a Class superclass and throws.
     */
    static Type resolveType(Class<?> cls) {
        /** 返回此Class表示的实体（类、接口、基本类型或void）的直接超类的Type**/
        Type superclass = cls.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        /** 返回表示此类型实参的Type对象的数组，参数最外层为当前类的类型**/
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // canonicalize converts the type into Gson's own type implementations.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public void onBefore(Request request) {

    }

    public void onStart() {

    }

    public void onProgress(float progress) {

    }

    public void onInfo(String code, String msg) {

    }

    public void onEnd() {

    }

    public abstract void onError(Request request, Exception e);

    public abstract void onSuccess(T response) throws XmlPullParserException, IOException;

    public abstract void onFailure(String code);

    //空的方法
    public static final ResultCallback<String> EMPTY = new ResultCallback<String>() {
        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onSuccess(String response) {

        }

        @Override
        public void onFailure(String code) {

        }

        public void onInfo(String key, String value) {

        }

        public void onEnd() {

        }

    };
}
