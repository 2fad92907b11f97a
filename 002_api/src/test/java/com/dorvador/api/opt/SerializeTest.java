/*
 * Checks the JSON text that operate serializers produce, without starting the engine. It covers
 * how Common.Range is written and that 0-based page indexes go out as 1-based numbers.
 */
package com.dorvador.api.opt;

import com.dorvador.api.opt.Signature.GetSignCount.Type;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * What the operates send: the Range writer and the 0-based to 1-based page shifts.
 */
public class SerializeTest {

    @Test
    public void rangeWriterSendsConstantsByNameAndListsOneBased() {
        assertEquals("\"\"", DOM.GetDocumentText.serialize(Common.Range.ALL));
        // An empty string stands for every page. Adding an index to ALL does not change what is
        // written.
        assertEquals("\"\"", DOM.GetDocumentText.serialize(Common.Range.ALL.add(3)));
        assertEquals("\"EVEN\"", DOM.GetDocumentText.serialize(Common.Range.EVEN));
        assertEquals("\"ODD\"", DOM.GetDocumentText.serialize(Common.Range.ODD));
        // Index 0 becomes page 1, and add(2, 4) adds the span 2..4, which is written as 3-5.
        assertEquals("\"1,3-5\"", DOM.GetDocumentText.serialize(new Common.Range().add(0).add(2, 4)));
        // Inside an input object the range is the field Range, so index 1 is written as 2.
        assertEquals("{\"Range\":\"2\"}", Signature.GetSignInfo.serialize(rangeInput(new Common.Range().add(1))));
    }

    private static Signature.GetSignInfo.Input rangeInput(Common.Range r) {
        Signature.GetSignInfo.Input in = new Signature.GetSignInfo.Input();
        in.setRange(r);
        return in;
    }

    @Test
    public void pageIndexesAreShiftedToOneBased() {
        assertEquals("1", DOM.GetPageInfo.serialize(0));
        DOM.SelectText.Input select = new DOM.SelectText.Input();
        select.setPageIndex(2);
        // A second identical call must still give PageIndex 3, so the shift does not add up.
        select.setPageIndex(2);
        // Each Rect is written as an array of four doubles in the order given.
        select.addBoundary(new Common.Rect(1, 2, 3, 4));
        select.addBoundary(new Common.Rect(5, 6, 7, 8));
        assertEquals("{\"PageIndex\":3,\"Mode\":0,\"Boundary\":[[1.0,2.0,3.0,4.0],[5.0,6.0,7.0,8.0]]}",
                DOM.SelectText.serialize(select));
    }

    @Test
    public void signCountTypeIsSentAsAnObject() {
        // The Type enum is wrapped in an object under the key type, not sent as a bare string.
        assertEquals("{\"type\":\"Seal\"}", Signature.GetSignCount.serialize(Type.Seal));
    }
}
