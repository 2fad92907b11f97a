/*
 * Declares the operations of the "signature" group: signature count, signature info, verification,
 * signing, removing and applying signatures. Each nested class extends MixNameOperate with its
 * input and output types and passes ROOT to its constructor. A public static constant of the same
 * name holds the one instance, typed as Operate. Input classes hold private capitalised fields
 * filled through setters, and Output classes expose them through getters. The static block
 * registers a JSON writer for GetSignCount.Type.
 */
package com.dorvador.api.opt;

import com.google.gson.stream.JsonWriter;
import com.dorvador.api.Operate;
import com.dorvador.api.OptEke;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class Signature {
    /**
     * Every operation constructor in this class passes this value as its root.
     */
    private static final String ROOT = "signature";

    static {
        // The static block comes before the constant fields in the text, so this writer is
        // registered before any operation instance below is created.
        IOU.put(new IOU.TAW<GetSignCount.Type>() {
            @Override
            public void write(JsonWriter out, GetSignCount.Type value) throws IOException {
                out.beginObject();
                // The enum does not override toString, so the constant's name is written; for
                // example, Seal becomes {"type":"Seal"}.
                out.name("type").value(value.toString());
                out.endObject();
            }
        });
    }

    public static final class GetSignCount extends MixNameOperate<GetSignCount.Type, Integer> {
        /**
         * The constructors are package-private, so code outside the package reaches these
         * operations only through the public constants.
         */
        GetSignCount() {
            super(ROOT);
        }

        public enum Type {
            All, Seal, Sign
        }
    }

    public static final Operate<GetSignCount.Type, Integer> GetSignCount = new GetSignCount();


    public static final class GetSignInfo extends MixNameOperate<GetSignInfo.Input, GetSignInfo.Output> {
        GetSignInfo() {
            super(ROOT);
        }

        public static final class Input {
            /**
             * Stays null unless setRange is called.
             */
            private Common.Range Range;

            public void setRange(Common.Range range) {
                Range = range;
            }
        }

        public static final class Output {
            private List<Map<String, Object>> SignInfos;

            public List<Map<String, Object>> getSignInfos() {
                return SignInfos;
            }
        }
    }

    public static final Operate<GetSignInfo.Input, GetSignInfo.Output> GetSignInfo = new GetSignInfo();


    /**
     * Verify sets only the lock scope on the annotation; Sign sets the same scope and also sets
     * readonly to false.
     */
    @OptEke(scope = OptEke.LockScope.global)
    public static final class Verify extends MixNameOperate<Verify.Input, Verify.Output> {
        Verify() {
            super(ROOT);
        }

        public static final class Input {
            private Common.Range Range;
            /**
             * Defaults to "Offline" until setVerifyType(true) is called.
             */
            private String VerifyType = "Offline";

            public void setRange(Common.Range range) {
                Range = range;
            }

            public void setVerifyType(boolean online) {
                // The boolean is stored as text: true gives "Online" and false gives "Offline".
                VerifyType = online ? "Online" : "Offline";
            }
        }

        public static final class Output {
            /**
             * Output has no setters; these fields are only read through the getters.
             */
            private List<Info> VerifyInfos;

            public List<Info> getVerifyInfos() {
                return VerifyInfos;
            }

            public static final class Info {
                private int SignIndex;
                private String VerifyRet;
                private String Message;

                /**
                 * 兼容旧接口
                 */
                @Deprecated
                public int getSignIndex() {
                    return SignIndex;
                }

                /**
                 * 验证结论
                 */
                public String getVerifyRet() {
                    return VerifyRet;
                }

                /**
                 * 验证失败警告信息
                 */
                public String getMessage() {
                    return Message;
                }
            }
        }
    }

    public static final Operate<Verify.Input, Verify.Output> Verify = new Verify();

    @OptEke(readonly = false, scope = OptEke.LockScope.global)
    public static class Sign extends MixNameOperate<Sign.Input, Integer> {
        Sign() {
            super(ROOT);
        }

        public static class Input {
            private String OesName;
            private String SealId;
            private String Password;
            /**
             * AdaptOES and Sign default to true and LockSign defaults to false, while the boxed
             * Float and Boolean fields stay null until set, so "not set" can be told apart from
             * false or zero.
             */
            private boolean AdaptOES = true;
            private boolean Sign = true;
            private boolean LockSign = false;
            private Float XPos;
            private Float YPos;
            private Common.Range PageRange;
            private WM Watermark;
            private String PrivateCertName;
            private String PublicCertName;
            private String AlgorithmID;
            private Boolean StampApplySign;
            private Boolean TimeStamp;

            public void setOesName(String oesName) {
                OesName = oesName;
            }

            public void setSealId(String sealId) {
                SealId = sealId;
            }

            public void setPassword(String password) {
                Password = password;
            }

            public void setSign(boolean sign) {
                Sign = sign;
            }

            public void setLockSign(boolean lockSign) {
                LockSign = lockSign;
            }

            /**
             * Position and page range are set together; x and y are boxed into Float.
             */
            public void setSeal(float x, float y, Common.Range range) {
                XPos = x;
                YPos = y;
                PageRange = range;
            }

            public void setWatermark(Common.Range range, Common.Watermark watermark) {
                // Each call builds a new WM, which replaces any watermark set earlier.
                Watermark = new WM();
                Watermark.PageRange = range;
                Watermark.Watermark = watermark;
            }

            public void setPrivateCertName(String privateCertName) {
                PrivateCertName = privateCertName;
            }

            public void setPublicCertName(String publicCertName) {
                PublicCertName = publicCertName;
            }

            public void setAlgorithmID(String algorithmID) {
                AlgorithmID = algorithmID;
            }

            public void setStampApplySign(Boolean stampApplySign) {
                StampApplySign = stampApplySign;
            }

            public void setAdaptOES(boolean adaptOES) {
                AdaptOES = adaptOES;
            }

            public void setTimeStamp(Boolean timeStamp) {
                TimeStamp = timeStamp;
            }

            /**
             * Pairs a watermark with the page range it applies to.
             */
            private static class WM {
                private Common.Range PageRange;
                private Common.Watermark Watermark;
            }
        }
    }

    public static final Operate<Sign.Input, Integer> Sign = new Sign();

    /**
     * Marked readonly false without a lock scope; its Input has no fields.
     */
    @OptEke(readonly = false)
    public static class RemoveSignature extends MixNameOperate<RemoveSignature.Input, Boolean> {
        RemoveSignature() {
            super(ROOT);
        }

        public static class Input {

        }
    }

    public static final Operate<RemoveSignature.Input, Boolean> RemoveSignature = new RemoveSignature();

    @OptEke(readonly = false)
    public static class ApplySign extends MixNameOperate<ApplySign.Input, Boolean> {
        ApplySign() {
            super(ROOT);
        }

        /**
         * Carries only the password.
         */
        public static class Input {
            private String Password;

            public void setPassword(String password) {
                Password = password;
            }
        }
    }

    public static final Operate<ApplySign.Input, Boolean> ApplySign = new ApplySign();

}
