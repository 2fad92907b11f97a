/*
 * Holds log and license settings that builders fill in, copy between each other and hand out as a
 * nested map. data() groups them under "Config" and "License" in insertion order.
 */
package com.dorvador.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通用配置
 **/
public class Config {
    /**
     * Defaults to "./api.log" until setLogFile replaces it.
     */
    private String LogFile = "./api.log";
    private LogLevel logLevel;
    private String ProductName;
    private String LicFile;

    public void setLogFile(String logFile) {
        LogFile = logFile;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setLicFile(String licFile) {
        LicFile = licFile;
    }

    public Map<String, ?> data() {
        Map<String, Object> data = new LinkedHashMap<>();
        // config
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("LogFile", LogFile);
        // An unset level shows as WARN, but copyTo passes the unset null on unchanged.
        config.put("LogLevel", logLevel == null ? LogLevel.WARN : logLevel);
        data.put("Config", config);
        // lic
        Map<String, String> license = new LinkedHashMap<>();
        license.put("ProductName", ProductName);
        license.put("LicFile", LicFile);
        data.put("License", license);
        return data;
    }

    public void copyTo(Config target) {
        target.setLogFile(LogFile);
        target.setLogLevel(logLevel);
        target.setProductName(ProductName);
        target.setLicFile(LicFile);
    }

    public enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        FATAL;

        /**
         * Matching ignores case, and null or unknown text falls back to DEBUG. Example: "warn"
         * gives WARN, "verbose" gives DEBUG. So Builder.log with an unknown level yields DEBUG,
         * while never calling log shows WARN.
         */
        public static LogLevel of(String v) {
            if (v == null) {
                return DEBUG;
            }

            v = v.toUpperCase();
            for (LogLevel value : LogLevel.values()) {
                if (value.toString().equals(v)) {
                    return value;
                }
            }
            return DEBUG;
        }
    }
}
