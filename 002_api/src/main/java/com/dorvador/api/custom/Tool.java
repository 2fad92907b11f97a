package com.dorvador.api.custom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.DOM;
import com.dorvador.api.opt.Signature;
import com.dorvador.api.opt.Standard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * 动态库功能封装工具类
 */
public class Tool {

    /**
     * 启动程序
     * @param programDir OFD程序目录
     * @param license OFD授权文件
     * @param productName 产品名称
     * @throws ApiException api异常
     */
    public static synchronized void start(File programDir, File license, String productName) throws ApiException{
        ApiFactory.start(programDir, license, productName);
    }

    /**
     * 关闭程序
     */
    public static synchronized void shutdown(){
        ApiFactory.shutdown();
    }

    /**
     * Only existence is checked. Readability and format are left to the engine.
     */
    private static void checkFile(File ofd) throws IOException {
        if(!ofd.exists()) throw new IOException("File not found");
    }

    /**
     * 检查版式文件
     * @param ofd 文件
     * @return 是否处理成功
     * @throws InspectException 参见注释
     * @throws NotStartException 参见注释
     * @throws IOException 参见注释
     * @throws ApiException 参见注释
     */
    public static boolean inspect(File ofd) throws InspectException, NotStartException, IOException, ApiException {
        checkFile(ofd);
        // The check report is a JSON object. A true "Success" flag passes at once. Otherwise the
        // result field must equal the success text, or the whole map is thrown. If present,
        // "Success" must be a JSON boolean or the cast fails.
        try(API api = ApiFactory.make(ofd)){
            String ret = api.call(Standard.Test);
            Gson gson = new Gson();
            Map<String, ?> map = gson.fromJson(ret, new TypeToken<Map<String, ?>>(){}.getType());
            Boolean b = (Boolean) map.get("Success");
            if(b != null && b){
                return true;
            }
            String v = (String) map.get("检查结果");
            if(!"成功".equals(v)){
                throw new InspectException(map);
            }
            return true;
        }
    }

    /**
     * 转换成PDF
     * @param ofd 文件
     * @param target 文件 建议目标文件目录存在, 下同
     * @return 是否处理成功
     * @throws NotStartException 参见注释
     * @throws IOException 参见注释
     * @throws ApiException 参见注释
     */
    public static boolean toPDF(File ofd, File target) throws NotStartException, IOException, ApiException {
        checkFile(ofd);
        // The API instance is closed on every path, including when the export throws.
        try(API api = ApiFactory.make(ofd)){
            DOM.Export.Input dei = new DOM.Export.Input(target);
            dei.setDestType(Common.ExportType.PDF);
            return api.call(DOM.Export, dei);
        }
    }

    /**
     * 转换成PDF, 并通过指定方式嵌入字体
     * @param ofd 文件
     * @param embedFont 嵌入字体的方式
     * @param target 文件
     * @return 是否处理成功
     * @throws NotStartException 参见注释
     * @throws IOException 参见注释
     * @throws ApiException 参见注释
     */
    public static boolean toPDF(File ofd, DOM.Export.Input.EmbedFontType embedFont, File target) throws NotStartException,
            IOException, ApiException {
        checkFile(ofd);
        // Same as the plain PDF export, plus a font embedding strategy in the convert options.
        try (API api = ApiFactory.make(ofd)) {
            DOM.Export.Input dei = new DOM.Export.Input(target);
            dei.setDestType(Common.ExportType.PDF);

            DOM.Export.Input.ConvertOptions convertOptions = new DOM.Export.Input.ConvertOptions();
            convertOptions.setEmbedFontStrategy(embedFont);
            dei.setConvertOptions(convertOptions);

            return api.call(DOM.Export, dei);
        }
    }

    /**
     * 转换成图片
     * @param ofd 文件
     * @param outDir 输出文件夹
     * @param name 输出文件名称 jpeg jpg png bmp tif tiff
     * @param dpi dpi
     * @return 是否处理成功
     * @throws NotStartException 参见注释
     * @throws IOException 参见注释
     * @throws ApiException 参见注释
     */
    public static boolean toImage(File ofd, File outDir, String name, int dpi)
            throws NotStartException, IOException, ApiException {
        checkFile(ofd);
        // outDir is created before export. The extension of name picks the format and is matched
        // case-sensitively. For example, "a.png" is accepted, while "a.PNG" and "a.gif" throw
        // IllegalArgumentException with the API already opened, and it is then closed.
        try (API api = ApiFactory.make(ofd)) {
            //noinspection ResultOfMethodCallIgnored
            outDir.mkdirs();
            DOM.Export.Input dei = new DOM.Export.Input(outDir);
            Common.DestType type = null;
            String extension = FilenameUtils.getExtension(name);
            if("jpeg".equals(extension) || "jpg".equals(extension)){
                type = Common.ExportType.JPG;
            }else if("png".equals(extension)){
                type = Common.ExportType.PNG;
            }else if("bmp".equals(extension)){
                type = Common.ExportType.BMP;
            }
            else if("tif".equals(extension) || "tiff".equals(extension)){
                type = Common.ExportType.TIF;
            }
            if(type == null) {
                throw new IllegalArgumentException("Unsupported image type " + extension);
            }

            DOM.Export.Input.ImageOption options = new DOM.Export.Input.ImageOption();
            options.setDpi(dpi);
            // TIF output is written as a single multi-page file
            options.setOneFile(type == Common.ExportType.TIF);
            dei.setImageOptions(options);
            // Every page is exported. Formats other than TIF produce separate images.
            dei.setPageRange(Common.Range.ALL);
            dei.setDestType(type);
            dei.setFileName(name);
            return api.call(DOM.Export, dei);
        }
    }

    /**
     * 验证签名结果
     * @param ofd 文件
     * @return 结果列表
     * @throws NotStartException 参见注释
     * @throws IOException 参见注释
     * @throws ApiException 参见注释
     * @see Result
     */
    public static List<Result> verify(File ofd) throws NotStartException, IOException, ApiException {
        checkFile(ofd);
        List<Result> ret = new ArrayList<>();
        // An unrecognized verify string gives a null Code in the Result rather than Unknown.
        try(API api = ApiFactory.make(ofd)){
            Signature.Verify.Output svo = api.call(Signature.Verify);
            List<Signature.Verify.Output.Info> list = svo.getVerifyInfos();
            for (Signature.Verify.Output.Info info : list) {
                ret.add(new Result(Code.find(info.getVerifyRet()), info.getMessage()));
            }
        }
        return ret;
    }

    /**
     * 获取签名信息
     * @param ofd 文件
     * @return 签名信息
     * @throws NotStartException 参见注释
     * @throws IOException 参见注释
     * @throws ApiException 参见注释
     */
    public static Signature.GetSignInfo.Output getSignInfo(File ofd) throws NotStartException, IOException, ApiException {
        checkFile(ofd);
        // The returned output stays with the caller after the API instance is closed.
        try(API api = ApiFactory.make(ofd)){
            return api.call(Signature.GetSignInfo);
        }
    }

    /**
     * Only True reports isOK. False and Unknown both report false.
     */
    public enum Code {
        True{
            @Override
            public boolean isOK() {
                return true;
            }
        },
        False,
        Unknown;

        public boolean isOK(){
            return false;
        }

        /**
         * Matches the name ignoring case, so "TRUE" finds True. Returns null for anything else,
         * including null.
         */
        static Code find(String v){
            for (Code code : values()) {
                if(code.name().equalsIgnoreCase(v)){
                    return code;
                }
            }
            return null;
        }
    }

    /**
     * Built only by verify, and has no setters.
     */
    public final static class Result {
        private Code code;
        private String message;

        private Result(Code code, String message) {
            this.code = code;
            this.message = message;
        }

        public Code getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

}
