/*
 * Checks that the picker turns one period's bytes into typed messages. Each record is a
 * length-prefixed type name followed by a length-prefixed body, and the type name selects the
 * message class. Progress bodies split at a tab into a percentage and text. An unknown type
 * throws, so none of that batch's messages are returned.
 */
package org.obdarix.util.periodic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.obdarix.util.periodic.Messages.IMessage;
import org.obdarix.util.periodic.Messages.MsgConnected;
import org.obdarix.util.periodic.Messages.MsgInfo;
import org.obdarix.util.periodic.Messages.MsgProgress;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

public class PeriodicMessageSourcePickerTest {

    /** Records as the picker reads them: type length, type name, body length, body. */
    private static byte[] records(String... typeAndBody) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < typeAndBody.length; i += 2) {
            // `writeBytes` writes one byte per character, so `length()` matches the byte count
            // only for one-byte characters.
            out.writeInt(typeAndBody[i].length());
            out.writeBytes(typeAndBody[i]);
            out.writeInt(typeAndBody[i + 1].length());
            out.writeBytes(typeAndBody[i + 1]);
        }
        return bytes.toByteArray();
    }

    private static List<IMessage> pick(final byte[] body) throws Exception {
        // The source returns the same body each time, and `pick` reads it once.
        return new PeriodicMessageSourcePicker(new IPeriodicMessageSource() {
            public byte[] period() {
                return body;
            }
        }).pick();
    }

    @Test
    public void picksEachRecordByItsType() throws Exception {
        List<IMessage> messages = pick(records("Connected", "", "Info", "hello", "Progress", "42\t"));
        assertEquals(3, messages.size());
        assertTrue(messages.get(0) instanceof MsgConnected);
        assertEquals("hello", ((MsgInfo) messages.get(1)).info_);
        MsgProgress progress = (MsgProgress) messages.get(2);
        // "42\t" splits at the tab: 42 before it, empty text after it.
        assertEquals(42, progress.percents_);
        assertEquals("", progress.info_); // a tab and no text after it
    }

    @Test
    public void unknownTypeLosesTheBatch() throws Exception {
        try {
            // The known record before the unknown one is lost too, as the whole `pick` throws.
            pick(records("Connected", "", "Teleported", ""));
            fail("an unknown type was picked");
        } catch (IllegalArgumentException expected) {
        }
    }
}
