/*
 * Holds the value types shared by many operations (page ranges, rectangles, key/value metadata,
 * watermark settings) and registers custom JSON handling for two of them. The static blocks give
 * IOU a reader that loads Metadata from a JSON object and a writer that turns a Range into one
 * string. Both registrations run in Common's static initializers, so they take effect once Common
 * itself is initialized, for example by touching Save or origin; using only a nested type does not
 * trigger them. Save and SaveTo are plain operations built on BaseOperate with an empty name.
 */
package com.dorvador.api.opt;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvador.api.Operate;
import com.dorvador.api.OptEke;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Common {

    static {
        // Reads a JSON object into a new Metadata by handing the whole object to IOU.toMap, so
        // keys and values come straight from the JSON.
        IOU.put(new IOU.TAR<Metadata>() {
            @Override
            public Metadata read(JsonReader in) throws IOException {
                Metadata m = new Metadata();
                m.pairs = IOU.toMap(in);
                return m;
            }
        });
    }

    static {
        IOU.put(new IOU.TAW<Range>() {
            @Override
            public void write(JsonWriter out, Range value) throws IOException {
                // Identity checks, not equality: null and ALL both become the empty string. A
                // Range with nothing added has a null range, which JsonWriter writes as JSON null.
                if (value == null || value == Range.ALL) {
                    out.value("");
                } else if (value == Range.EVEN) {
                    out.value("EVEN");
                } else if (value == Range.ODD) {
                    out.value("ODD");
                } else {
                    out.value(value.range);
                }
            }
        });
    }


    /**
     * Builds a new operate for the given command string on every call; nothing is cached.
     */
    public static Operate<String, String> origin(String cmd) {
        return new OriginOperate(cmd);
    }


    /**
     * Operate taking a File and returning Boolean, with an empty name and the default
     * serialization from BaseOperate.
     */
    @OptEke(readonly = false)
    private static class NopOpt extends BaseOperate<File, Boolean> {
        NopOpt() {super("");}
    }

    /**
     * Save and SaveTo are two separate instances of the same class, both with an empty name.
     */
    public static Operate<File, Boolean> Save = new NopOpt();
    public static Operate<File, Boolean> SaveTo = new NopOpt();


    /**
     * 目标类型
     */
    public interface DestType {}

    /**
     * 导出类型
     */
    @Deprecated
    public enum ImageType implements DestType {
        /**
         * Same constants as ExportType; both implement DestType, which has no methods and only
         * groups them.
         */
        JPG, BMP, PNG, TIF, PDF
    }

    /**
     * 导出类型
     */
    public enum ExportType implements DestType {
        JPG, BMP, PNG, TIF, PDF
    }

    /**
     * 范围
     */
    public static final class Range {

        /**
         * ALL, EVEN and ODD are sentinels recognised by reference in the writer above, so their
         * own range text is never written.
         */
        public static final Range ALL = new Range();

        public static final Range EVEN = new Range();

        public static final Range ODD = new Range();

        private static final int OFFSET = 1;

        /**
         * Comma-separated list of 1-based pages and spans, built up by the add methods.
         */
        private String range;

        /**
         * @param index 0-based
         */
        public Range add(int index) {
            // Adding to ALL is ignored, since every page is already included.
            if (this == Range.ALL) {
                return this;
            }
            // 1-based
            int v = index + OFFSET;
            if (range == null) {
                range = v + "";
            } else {
                // Each call appends, so new Range().add(0).add(2) yields "1,3".
                range += "," + v;
            }
            return this;
        }

        /**
         * @param begin 0-based
         */
        public Range add(int begin, int end) {
            // Both ends are shifted by one and kept inclusive as given: add(2, 4) appends "3-5",
            // and new Range().add(0).add(2, 4) yields "1,3-5".
            if (this == Range.ALL) {
                return this;
            }
            // 1-based
            int b = begin + OFFSET;
            int e = end + OFFSET;
            if (range == null) {
                range = b + "-" + e;
            } else {
                range += "," + b + "-" + e;
            }
            return this;
        }
    }

    public static final class Pair<K, V> {
        private K key;
        private V val;

        public Pair(K key, V val) {
            this.key = key;
            this.val = val;
        }

        public K getKey() {
            return key;
        }

        public V getVal() {
            return val;
        }

        @Override
        public String toString() {
            // Joins key and value with "=", e.g. new Pair<>("a", 1) prints "a=1".
            return key + "=" + val;
        }
    }


    public static final class Metadata {

        /**
         * Null until the registered reader fills it, so each accessor below checks for null.
         */
        private Map<String, ?> pairs;

        public Set<String> names() {
            if (pairs != null) {
                // Returns the map's live key set rather than a copy.
                return pairs.keySet();
            } else {
                return Collections.emptySet();
            }
        }

        public Collection<Pair<String, ?>> values() {
            // Copies each entry into a new Pair in the map's iteration order. With no map the
            // result is an empty list.
            List<Pair<String, ?>> list = new ArrayList<>();
            if (pairs != null) {
                Set<String> keys = pairs.keySet();
                for (String k : keys) {
                    Object v = pairs.get(k);
                    list.add(new Pair<>(k, v));
                }
            }
            return list;
        }

        public Object value(String name) {
            // A null name or a missing map both give null, the same as an absent key.
            if (pairs != null && name != null) {
                return pairs.get(name);
            } else {
                return null;
            }
        }

        public Map<String, ?> toMap() {
            // Read-only view of the same map; it assumes pairs has been filled.
            return Collections.unmodifiableMap(pairs);
        }
    }

    public static final class Rect {
        private float x;
        private float y;
        private float width;
        private float height;

        public Rect() {
        }

        public Rect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        /**
         * Order is x, y, width, height.
         */
        public float[] toArray() {
            return new float[]{x, y, width, height};
        }
    }

    public enum WatermarkType {
        Text,
        Image
    }

    /**
     * Watermark settings. Primitive fields default to 0 or false, except Visible and Print, which
     * start true. Width, Height and the watermark-only fields are boxed, so they stay null until
     * set.
     */
    public static class Watermark {
        private WatermarkType Type;
        private String X;
        private String Y;
        private String BackColor;
        private int Rotate;
        private int Opacity;
        private boolean Visible = true;
        private boolean Print = true;
        private String FontName;
        private int FontSize;
        private boolean Bold = false;
        private boolean Italic = false;
        private String ForeColor;
        //stamp text
        private String Text;
        private int CharSpace;
        //stamp image
        private String ImageFile;
        private Integer Width;
        private Integer Height;
        private int[] Margin;

        // watermark
        private String Style;
        private Integer LineSpace;
        private Boolean PageTiling;
        private Float VerticalStep;
        private Float HorizontalStep;

        private Map<String, String> Parameters;

        public void setType(WatermarkType type) {
            Type = type;
        }

        public void setX(String x) {
            X = x;
        }

        public void setY(String y) {
            Y = y;
        }

        public void setBackColor(Color backColor) {
            if (backColor != null) {
                // Stores the color as uppercase "#RRGGBB", e.g. Color(255, 128, 0) becomes
                // "#FF8000". Alpha is dropped, and a null color keeps the previous value.
                BackColor = String.format("#%02X%02X%02X", backColor.getRed(), backColor.getGreen(), backColor.getBlue());
            }
        }

        public void setRotate(int rotate) {
            Rotate = rotate;
        }

        public void setOpacity(int opacity) {
            Opacity = opacity;
        }

        public void setVisible(boolean visible) {
            Visible = visible;
        }

        public void setPrint(boolean print) {
            Print = print;
        }

        public void setFontName(String fontName) {
            FontName = fontName;
        }

        public void setFontSize(int fontSize) {
            FontSize = fontSize;
        }

        public void setBold(boolean bold) {
            Bold = bold;
        }

        public void setItalic(boolean italic) {
            Italic = italic;
        }

        public void setForeColor(Color foreColor) {
            if (foreColor != null) {
                // Same "#RRGGBB" encoding as the background color; a null color leaves ForeColor
                // unchanged.
                ForeColor = String.format("#%02X%02X%02X", foreColor.getRed(), foreColor.getGreen(), foreColor.getBlue());
            }
        }

        public void setText(String text) {
            Text = text;
        }

        public void setWidth(int width) {
            Width = width;
        }

        public void setHeight(int height) {
            Height = height;
        }

        public void setMargin(int[] margin) {
            Margin = margin;
        }

        public void setCharSpace(int charSpace) {
            CharSpace = charSpace;
        }

        public void setImageFile(String imageFile) {
            ImageFile = imageFile;
        }

        public void setParameters(Map<String, String> parameters) {
            // Replaces the whole map, and later putParameter calls then write into the caller's
            // map.
            Parameters = parameters;
        }

        public void putParameter(String name, String value) {
            if (Parameters == null) {
                // Created lazily as a LinkedHashMap so parameters keep insertion order. A repeated
                // name overwrites its earlier value.
                Parameters = new LinkedHashMap<>();
            }
            Parameters.put(name, value);
        }

        public void setStyle(Style style) {
            // Stores the constant's name, e.g. PositiveDiagonal becomes "PositiveDiagonal". A null
            // style throws NullPointerException.
            Style = style.name();
        }

        public void setLineSpace(int lineSpace) {
            LineSpace = lineSpace;
        }

        public void setPageTiling(boolean pageTiling) {
            PageTiling = pageTiling;
        }

        public void setVerticalStep(float verticalStep) {
            VerticalStep = verticalStep;
        }

        public void setHorizontalStep(float horizontalStep) {
            HorizontalStep = horizontalStep;
        }

        public enum Style {
            PositiveDiagonal, NegativeDiagonal
        }
    }
}
