/*
 * Opens an OFD file through the shared ApiFactory and reads from it: page count, metadata, custom
 * tags, page text, text inside a rectangle, and attachment export. Each instance wraps the one API
 * it got at open and sends DOM calls to it. start must run before open, and close releases the
 * API, so try-with-resources fits.
 */
package com.dorvador.api.custom;

import com.google.gson.internal.LinkedTreeMap;
import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.opt.Common;
import com.dorvador.api.opt.DOM;
import com.dorvador.api.opt.DOM.SelectText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 提取辅助类
 */
public class Extractor implements AutoCloseable {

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
     * 打开OFD，支持try-with-resources
     * @param ofd 文件
     * @return Extractor
     * @throws NotStartException 参见注释
     * @throws ApiException 参见注释
     * @throws IOException 参见注释
     */
    public static Extractor open(File ofd) throws NotStartException, ApiException, IOException {
        // Fails with IOException before any API instance is built.
        if(!ofd.exists()) throw new IOException("File not found");
        return new Extractor(ApiFactory.make(ofd));
    }

    private final API api;
    private Extractor(API api){
        this.api = api;
    }

    /**
     * 得到页码
     * @return 页码
     * @throws ApiException 参见注释
     */
    public int count() throws ApiException {
        return api.call(DOM.GetPageCount);
    }

    /**
     * 得到文件的标准元数据模型
     * @return 键值对
     * @throws ApiException 参见注释
     */
    public Map<String, ?> metadata() throws ApiException{
        Common.Metadata cm = api.call(DOM.GetAllMetadata);
        // A null call result becomes an empty map, not null.
        if(cm == null) return Collections.emptyMap();
        return cm.toMap();
    }

    /**
     * 得到OFD内标签信息
     * @return 键值对
     * @throws ApiException 参见注释
     */
    public Map<String, ?> semantic() throws ApiException{
        Common.Metadata cm = api.call(DOM.GetCustomTags);
        if(cm == null) return Collections.emptyMap();
        return cm.toMap();
    }

    /**
     * 指定页内容
     * @param page 页码
     * @return 内容
     * @throws ApiException 参见注释
     */
    public String text(int page) throws ApiException {
        Common.Range range = new Common.Range();
        // The range holds only the requested page, so the first entry of the result is taken as
        // that page's text.
        range.add(page);
        List<DOM.GetDocumentText.Output> list = api.call(DOM.GetDocumentText, range);
        // Returns null, not an empty string, when no text entry comes back.
        if(list == null || list.isEmpty()) return null;
        return list.get(0).getPageText();
    }

    /**
     * 选中矩形区域内内容
     * @param page 页码
     * @param boundary 页面选区
     * @return map的key代表text内容，map的value代表text所在的区域
     * @throws ApiException 参见注释
     */
    public Map<String,float[]> SelectText(int page, Common.Rect boundary) throws ApiException {
        if(boundary == null) throw new ApiException("boundary is null !");
        DOM.SelectText.Input dsi = new DOM.SelectText.Input();
        dsi.setPageIndex(page);
        // Rectangle mode with a single boundary: only text inside that rectangle is returned.
        dsi.setMode(SelectText.Input.SelectRect);
        dsi.addBoundary(boundary);
        DOM.SelectText.Output dso =  api.call(DOM.SelectText,dsi);
        if(dso == null){
            return  Collections.emptyMap();
        }
        List<DOM.SelectText.Output.Text> list = dso.getText();
        if(list == null || list.isEmpty()) return Collections.emptyMap();
        // LinkedTreeMap keeps the order in which text arrives. If the same content appears twice,
        // the later boundary replaces the earlier one.
        Map<String,float[]> textInfo = new LinkedTreeMap<>();
        for (DOM.SelectText.Output.Text text : list) {
            textInfo.put(text.getContent(),text.getBoundary());
        }
        return  textInfo;
    }

    /**
     * 导出附件
     * @param dir 输出目录
     * @return 成功列表
     * @throws ApiException API异常
     */
    public List<String> attachment(File dir) throws ApiException {
        DOM.GetAttachmentInfo.Output output = api.call(DOM.GetAttachmentInfo);
        List<DOM.GetAttachmentInfo.Output.Attachment> attachments = output.getAttachments();
        List<String> names = new ArrayList<>();
        if(attachments != null){
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            // The path is made absolute and normalized, so the startsWith check compares resolved
            // path parts, not raw strings.
            Path base = dir.getAbsoluteFile().toPath().normalize();
            for (DOM.GetAttachmentInfo.Output.Attachment attachment : attachments) {
                // The file name is the attachment's name, a dot, then its format. For example,
                // "report" and "pdf" give "report.pdf".
                String name = attachment.getName() + '.' + attachment.getFormat();
                DOM.ExportAttachment.Input input = new DOM.ExportAttachment.Input();
                input.setIndex(attachment.getIndex());
                File file = new File(dir, name);
                Path target = file.getAbsoluteFile().toPath().normalize();
                // Names that resolve outside dir, or to dir itself, are skipped. For example, with
                // dir /out, the name "../a.txt" normalizes to /a.txt, which does not start with
                // /out.
                if(!target.startsWith(base) || target.equals(base)){
                    continue;
                }
                input.setFileName(file.getAbsolutePath());
                boolean b = api.call(DOM.ExportAttachment, input);
                // Only names whose export call returns true are added to the list.
                if(b){
                    names.add(name);
                }
            }
        }
        return names;
    }

    @Override
    public void close() throws Exception {
        api.close();
    }

}
