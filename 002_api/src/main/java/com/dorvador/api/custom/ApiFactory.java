package com.dorvador.api.custom;

import com.dorvador.api.API;
import com.dorvador.api.ApiException;

import java.io.File;

/**
 * 对外提供的一个上层接口，简化使用
 */
final class ApiFactory {

    private static boolean inited = false;
    private static API.Builder builder;

    /**
     * 启动程序
     * @param programDir OFD程序目录
     * @param license OFD授权文件
     * @param productName 产品名称
     * @throws ApiException api异常
     */
    static synchronized void start(File programDir, File license, String productName) throws ApiException {
        // Repeated calls do nothing until shutdown, and their arguments are ignored.
        if(inited) return;
        builder = API.builder()
                .root(programDir)
                .license(productName, license);
        builder.prepare();
        inited = true;
    }

    /**
     * 关闭程序
     */
    static synchronized void shutdown(){
        // Cleared first so make() rejects new instances from here on. A later start builds a fresh
        // builder.
        inited = false;
        if(builder != null) builder.dispose();
    }

    /**
     * Both the flag and the builder must be set. make() is not synchronized and reads these static
     * fields at call time.
     */
    private static void checkInit() throws NotStartException {
        if(!inited || builder == null) throw new NotStartException();
    }

    /**
     * 开启OFD的操作实例 建议try-with-resource操作
     * @param file ofd file
     * @return Api
     * @throws ApiException 参见注释
     * @throws NotStartException 参见注释
     * @see API#close()
     */
    static API make(File file) throws ApiException, NotStartException {
        checkInit();
        return builder.build(file);
    }

    /**
     * 开启OFD的操作实例(无需OFD文件) 建议try-with-resource操作
     * @return Api
     * @throws ApiException 参见注释
     * @throws NotStartException 参见注释
     * @see API#close()
     */
    static API make() throws ApiException, NotStartException{
        checkInit();
        return builder.build();
    }
}
