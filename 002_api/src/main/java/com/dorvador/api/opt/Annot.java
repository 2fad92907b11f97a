/*
 * Declares the annotation operations as shared constants, each built with the group name "annot"
 * and typed by the input it takes and the result it returns. Callers fill the setter-only Input
 * classes, and results come back as getter-only Output classes. Two of the operations carry their
 * own Input types, one takes none, and the two counting operations use plain Integer and List
 * types. Only the nested operation classes' constructors are package-private, so new operation
 * instances can be made only inside this package, while callers use the constants.
 */
package com.dorvador.api.opt;

import com.dorvador.api.Operate;
import com.dorvador.api.OptEke;

import java.util.List;

/**
 * 注解操作
 */
public final class Annot {
    /**
     * Group name handed to every nested operation's constructor, so all operations declared here
     * share the same root.
     */
    private static final String ROOT = "annot";

    /**
     * 获取用途注解参数 {@link GetPurposeAnnotParams.Output}
     */
    public static final Operate<Void, GetPurposeAnnotParams.Output> GetPurposeAnnotParams
            = new GetPurposeAnnotParams();

    /**
     * 添加水印
     */
    public static final Operate<AddWatermark.Input, Boolean> AddWatermark = new AddWatermark();


    /**
     * 获取页面注解数量
     */
    public static final Operate<Integer, Integer> GetAnnotCount = new GetAnnotCount();

    /**
     * 获取所有页注解数量
     */
    @Deprecated
    public static final Operate<Void, List<Integer>> GetAllAnnotCount = new GetAllAnnotCount();

    /**
     * 添加页码
     */
    public static final Operate<ProcessPageNumber.Input, Boolean> ProcessPageNumber = new ProcessPageNumber();


    /**
     * Takes the page-number settings in Input and yields a Boolean result.
     */
    public static final class ProcessPageNumber extends MixNameOperate<ProcessPageNumber.Input, Boolean> {
        ProcessPageNumber() {super(ROOT);}

        /**
         * Setter-only holder: callers fill it and nothing here reads it back. Fields never set
         * stay null.
         */
        public static class Input {
            private String Operator;
            private String PageRange;
            private String X;
            private String Y;
            private String PredefinedPosition;
            private String PagePadding;
            /**
             * Rotate, FontSize, Bold, Italic, StartNumber and Step are boxed types, so "not set"
             * (null) stays distinct from 0 or false.
             */
            private Float Rotate;
            private String Orientation;
            private String AutoAdaptOrientation;
            private String FontName;
            private Float FontSize;
            private Boolean Bold;
            private Boolean Italic;
            private String ForeColor;
            private String PageNumberFormat;
            private Integer StartNumber;
            private Integer Step;

            public void setOperator(String operator) {
                Operator = operator;
            }

            public void setPageRange(String pageRange) {
                PageRange = pageRange;
            }

            public void setX(String x) {
                X = x;
            }

            public void setY(String y) {
                Y = y;
            }

            public void setPredefinedPosition(String predefinedPosition) {
                PredefinedPosition = predefinedPosition;
            }

            public void setPagePadding(String pagePadding) {
                PagePadding = pagePadding;
            }

            public void setRotate(Float rotate) {
                Rotate = rotate;
            }

            public void setOrientation(String orientation) {
                Orientation = orientation;
            }

            public void setAutoAdaptOrientation(String autoAdaptOrientation) {
                AutoAdaptOrientation = autoAdaptOrientation;
            }

            public void setFontName(String fontName) {
                FontName = fontName;
            }

            public void setFontSize(Float fontSize) {
                FontSize = fontSize;
            }

            public void setBold(Boolean bold) {
                Bold = bold;
            }

            public void setItalic(Boolean italic) {
                Italic = italic;
            }

            public void setForeColor(String foreColor) {
                ForeColor = foreColor;
            }

            public void setPageNumberFormat(String pageNumberFormat) {
                PageNumberFormat = pageNumberFormat;
            }

            public void setStartNumber(Integer startNumber) {
                StartNumber = startNumber;
            }

            public void setStep(Integer step) {
                Step = step;
            }
        }
    }

    /**
     * Input type is Void, so no parameters are sent and only the Output is of interest.
     */
    public static final class GetPurposeAnnotParams extends MixNameOperate<Void, GetPurposeAnnotParams.Output> {

        GetPurposeAnnotParams() {super(ROOT);}

        /**
         * Getter-only result: nothing in this class assigns AnnotCount or AnnotParameters, so both
         * are null unless filled while the result is read.
         */
        public static class Output {
            private Integer AnnotCount;
            private List<Parameter> AnnotParameters;

            public Integer getAnnotCount() {
                return AnnotCount;
            }

            public List<Parameter> getAnnotParameters() {
                return AnnotParameters;
            }

            /**
             * One entry of AnnotParameters; all three values, Valid included, are kept as raw
             * strings rather than converted.
             */
            public static class Parameter {
                private String Caller;
                private String Content;
                private String Valid;

                public String getCaller() {
                    return Caller;
                }

                public String getContent() {
                    return Content;
                }

                public String getValid() {
                    return Valid;
                }
            }
        }
    }


    /**
     * The only operation in this class marked readonly = false; the others carry no OptEke
     * annotation here.
     */
    @OptEke(readonly = false)
    public static final class AddWatermark extends MixNameOperate<AddWatermark.Input, Boolean> {
        AddWatermark() {super(ROOT);}

        /**
         * PageRange and Watermark reuse the shared types from Common, so their JSON form follows
         * the adapters Common registers.
         */
        public static class Input {
            private Common.Range PageRange;
            private Common.Watermark Watermark;

            public void setPageRange(Common.Range pageRange) {
                PageRange = pageRange;
            }

            public void setWatermark(Common.Watermark watermark) {
                Watermark = watermark;
            }
        }
    }


    /**
     * Both input and result are a single Integer; unlike GetAllAnnotCount it covers one target per
     * call.
     */
    public static final class GetAnnotCount extends MixNameOperate<Integer, Integer> {
        GetAnnotCount() {super(ROOT);}
    }


    /**
     * Superseded variant that takes no input and returns a list of counts instead of one.
     */
    public static final class GetAllAnnotCount extends MixNameOperate<Void, List<Integer>> {
        GetAllAnnotCount() {super(ROOT);}
    }
}
