/*
 * Checks small runtime classes bundled with the app: version and pair value semantics, a lazy
 * value that retries after a failure, coroutine context composition, primitive-to-wrapper class
 * mapping, copying a collection to an array when its size disagrees with iteration, and chunked
 * stream writing for uploads. Each test builds its inputs directly and asserts exact results. El
 * and Interceptor supply context elements from Java, names reads the order of a context's
 * elements, and misreporting gives a collection whose size() differs from what it yields.
 */
package runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function2;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.http.BodyWriter;
import org.junit.Test;
import runtime.coroutines.ContinuationInterceptor;
import runtime.coroutines.CoroutineContext;
import runtime.coroutines.EmptyCoroutineContext;
import runtime.jvm.JavaObjectTypeKt;
import runtime.jvm.support.CollectionToArrayKt;

/** The bundled runtime pieces (package access for the lazy value). */
public class RuntimePiecesTest {

    @Test
    public void versionAndPair() {
        // 66051 is 1*65536 + 2*256 + 3, the three parts packed one byte apart.
        assertEquals(66051, new KotlinVersion(1, 2, 3).hashCode());
        assertEquals("1.2.3", new KotlinVersion(1, 2, 3).toString());
        assertEquals(new KotlinVersion(1, 2, 3), new KotlinVersion(1, 2, 3));
        // The minor parts compare as numbers, not as text. Packed, 1.2.3 is 66051 against 68096
        // for 1.10.0.
        assertTrue(new KotlinVersion(1, 2, 3).compareTo(new KotlinVersion(1, 10, 0)) < 0);
        assertTrue(new KotlinVersion(2, 0, 0).compareTo(new KotlinVersion(1, 255, 255)) > 0);
        // Each part must lie in 0..255; both 256 and -1 are rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new KotlinVersion(1, 256, 0));
        assertThrows(IllegalArgumentException.class, () -> new KotlinVersion(-1, 0, 0));

        // Equality accepts null components.
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertNotEquals(new Pair<>("a", 1), new Pair<>("a", 2));
        // 33 is 1 * 31 + 2: the first component's hash times 31, plus the second's.
        assertEquals(33, new Pair<>(1, 2).hashCode());
        // toString wraps the parts in parentheses and prints a null part as null.
        assertEquals("(a, null)", new Pair<>("a", null).toString());
    }

    /**
     * A failing initializer leaves the value uninitialized, so the next getValue runs it again.
     * Once a value is stored, later reads no longer call the initializer.
     */
    @Test
    public void lazyValueComputesOnceRetriesAfterThrowAndToStringDoesNotForce() {
        AtomicInteger calls = new AtomicInteger();
        kotlin.Lazy<String> lazy = LazyKt.lazy(() -> {
            // Only the first call throws, and the counter records how many times the initializer
            // ran.
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first try fails");
            }
            return "value";
        });
        // Before initialization toString gives a fixed text without running the initializer, which
        // the zero count right after confirms.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals(0, calls.get());
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("value", lazy.getValue());
        assertEquals("value", lazy.getValue());
        assertEquals("value", lazy.toString());
        // Two runs in all: the failed one and the successful one. The later getValue and toString
        // reuse the stored value.
        assertEquals(2, calls.get());
    }

    /** A context element under its own key; Kotlin 2.1 interfaces give Java no default methods. */
    static class El implements CoroutineContext.Element {
        /**
         * Read by names to report the order of elements in a context.
         */
        final String name;
        /**
         * Returned by getKey. Two elements with the same key replace each other in plus.
         */
        final CoroutineContext.Key<?> key;

        El(String name, CoroutineContext.Key<?> key) {
            this.name = name;
            this.key = key;
        }

        @Override public CoroutineContext.Key<?> getKey() { return key; }
        @Override public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> k) { return CoroutineContext.Element.DefaultImpls.get(this, k); }
        @Override public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> op) { return CoroutineContext.Element.DefaultImpls.fold(this, initial, op); }
        @Override public CoroutineContext minusKey(CoroutineContext.Key<?> k) { return CoroutineContext.Element.DefaultImpls.minusKey(this, k); }
        @Override public CoroutineContext plus(CoroutineContext context) { return CoroutineContext.Element.DefaultImpls.plus(this, context); }
    }

    static class Interceptor extends El implements ContinuationInterceptor {
        Interceptor() {
            super("I", ContinuationInterceptor.Key);
        }
    }

    /**
     * fold walks the elements in the context's order and adds each name to one list that is passed
     * along and returned. Every element must be an El, or the cast fails.
     */
    private static List<String> names(CoroutineContext context) {
        return context.fold(new ArrayList<String>(), (list, element) -> {
            list.add(((El) element).name);
            return list;
        });
    }

    @Test
    public void contextPlusReplacesSameKeyAndKeepsInterceptorLast() {
        // Anonymous subclasses give two distinct keys, so A and B can coexist, while elements
        // sharing a key replace each other.
        CoroutineContext.Key<El> keyA = new CoroutineContext.Key<El>() { };
        CoroutineContext.Key<El> keyB = new CoroutineContext.Key<El>() { };
        El a = new El("A", keyA);
        El b = new El("B", keyB);
        CoroutineContext withInterceptor = a.plus(new Interceptor());
        // B is added after the interceptor yet listed before it, because plus moves the
        // interceptor to the end.
        assertEquals(Arrays.asList("A", "B", "I"), names(withInterceptor.plus(b)));
        assertEquals(Arrays.asList("B", "I"), names(new Interceptor().plus(b)));
        // B2 has keyB, so it takes B's place instead of being appended, and A stays first.
        assertEquals(Arrays.asList("A", "B2"), names(a.plus(b).plus(new El("B2", keyB))));
        assertEquals(Arrays.asList("A2"), names(a.plus(new El("A2", keyA))));
        // Adding the empty context returns the receiver itself, not a new context.
        assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));
        // Removing keyA leaves only B, so a lookup by keyA finds nothing.
        assertNull(a.plus(b).minusKey(keyA).get(keyA));
    }

    @Test
    public void javaObjectTypeBoxesPrimitivesOnly() {
        // A primitive class maps to its wrapper class; a reference class such as String comes back
        // unchanged.
        assertEquals(Integer.class, JavaObjectTypeKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(Boolean.class, JavaObjectTypeKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(boolean.class)));
        assertEquals(String.class, JavaObjectTypeKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(String.class)));
    }

    /** Claims one size but its iterator yields the given elements. */
    private static Collection<Object> misreporting(int size, Object... elements) {
        return new AbstractCollection<Object>() {
            @Override public Iterator<Object> iterator() { return Arrays.asList(elements).iterator(); }
            @Override public int size() { return size; }
        };
    }

    @Test
    public void collectionToArrayGrowsTrimsAndMarksTheEnd() {
        Object[] fifteen = new Object[15];
        Arrays.setAll(fifteen, i -> "e" + i);
        // Claimed 10, actual 15: the result still holds all 15 in order, so the copy grows when
        // the iterator outlasts the size.
        assertArrayEquals(fifteen, CollectionToArrayKt.collectionToArray(misreporting(10, fifteen)));
        // Claimed 10, actual 3: the result is trimmed to length 3, with no trailing nulls.
        assertArrayEquals(new Object[]{"a", "b", "c"}, CollectionToArrayKt.collectionToArray(misreporting(10, "a", "b", "c")));
        // An empty collection gives a zero-length array.
        assertEquals(0, CollectionToArrayKt.collectionToArray(new ArrayList<>()).length);

        // The caller's array is filled and the slot after the last element nulled.
        String[] room = {"x", "x", "x", "x", "x"};
        // With room for five and three elements, index 3 gets the null and index 4 keeps its x, so
        // only one slot past the end is touched.
        Object[] filled = CollectionToArrayKt.collectionToArray(misreporting(3, "a", "b", "c"), room);
        assertSame(room, filled);
        assertArrayEquals(new Object[]{"a", "b", "c", null, "x"}, filled);
        // Too small: a new array of the same type, grown past the claimed size.
        Object[] grown = CollectionToArrayKt.collectionToArray(misreporting(2, "a", "b", "c", "d"), new String[1]);
        // The new array keeps String as its runtime component type, taken from the array passed
        // in. Its length is the four elements actually iterated, although two were claimed and
        // only one slot was given.
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[]{"a", "b", "c", "d"}, grown);
    }

    @Test
    public void bodyWriterWritesBufferSizeChunksWhileListenerAllows() throws Exception {
        // Two full buffers plus a 100-byte remainder, so the last chunk is a partial one.
        byte[] data = new byte[UploadService.BUFFER_SIZE * 2 + 100];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> chunks = new ArrayList<>();
        AtomicBoolean closed = new AtomicBoolean();
        // write appends each chunk to out so the total can be compared with the input; flush has
        // nothing to do here.
        BodyWriter writer = new BodyWriter() {
            @Override public void write(byte[] bytes, int count) { out.write(bytes, 0, count); }
            @Override public void flush() { }
        };
        // close is overridden only to record that writeStream closes the stream when it is done.
        ByteArrayInputStream stream = new ByteArrayInputStream(data) {
            @Override public void close() { closed.set(true); }
        };
        writer.writeStream(stream, new BodyWriter.OnStreamWriteListener() {
            @Override public boolean shouldContinueWriting() { return true; }
            @Override public void onBytesWritten(int written) { chunks.add(written); }
        });
        // The listener hears one call per chunk with its byte count: two full buffers, then the
        // 100 bytes left.
        assertEquals(Arrays.asList(UploadService.BUFFER_SIZE, UploadService.BUFFER_SIZE, 100), chunks);
        assertArrayEquals(data, out.toByteArray());
        assertTrue(closed.get());

        // A listener that stops after the first chunk ends the writing.
        chunks.clear();
        writer.writeStream(new ByteArrayInputStream(data), new BodyWriter.OnStreamWriteListener() {
            // True before any chunk and false once one is recorded, so exactly one chunk gets
            // written.
            @Override public boolean shouldContinueWriting() { return chunks.isEmpty(); }
            @Override public void onBytesWritten(int written) { chunks.add(written); }
        });
        assertEquals(Arrays.asList(UploadService.BUFFER_SIZE), chunks);
        // A null listener is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> writer.writeStream(new ByteArrayInputStream(data), null));
    }
}
