/*
 * Checks Config defaults and copying, LogLevel parsing, and the loose conversions of Types.
 */
package com.dorvador.api;

import com.dorvador.api.util.Types;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.*;

public class ConfigTest {

    @Test
    public void dataDefaultsToWarnAndCopyKeepsANullLevel() {
        Config source = new Config();
        Config target = new Config();
        target.setLogLevel(Config.LogLevel.FATAL);
        // Copying an unset source over the target replaces FATAL with the unset level, which
        // data() then reports as WARN.
        source.copyTo(target);
        Map<String, ?> data = target.data();
        assertEquals("{LogFile=./api.log, LogLevel=WARN}", data.get("Config").toString());
        assertEquals("{ProductName=null, LicFile=null}", data.get("License").toString());
    }

    @Test
    public void logLevelOfIgnoresCaseAndFallsBackToDebug() {
        assertEquals(Config.LogLevel.INFO, Config.LogLevel.of("info"));
        assertEquals(Config.LogLevel.DEBUG, Config.LogLevel.of("verbose"));
        assertEquals(Config.LogLevel.DEBUG, Config.LogLevel.of(null));
    }

    @Test
    public void typesConvertLooselyWithDefaults() {
        // 3.9 truncates to 3. " 5" with a space does not parse, so the default -1 comes back.
        assertEquals(3, Types.toInt(3.9, 0));
        assertEquals(7, Types.toInt("7", 0));
        assertEquals(-1, Types.toInt(" 5", -1));
        assertEquals(-1, Types.toInt(null, -1));
        assertTrue(Types.toBool("TRUE"));
        // Only "true", in any case, counts as true.
        assertFalse(Types.toBool("yes"));
        assertNull(Types.toString(null));
        assertEquals("12", Types.toString(12));
    }
}
