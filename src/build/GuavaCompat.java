// Test build step (run by the pom with the JDK's source launcher): the app is written against
// Guava 18, as on the phone, while the tests run on Guava 33, which Robolectric needs. Guava 26
// removed Futures.addCallback(future, callback), which the app's printer search calls; Guava 18 ran
// the callback on the thread that completed the future. This writes Guava 33's Futures class with
// that method added back (delegating to addCallback(future, callback, directExecutor())) into a
// folder that comes before Guava 33 on the tests' class path.
// Arguments: the Guava 33 jar, the output folder.

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

public class GuavaCompat {

    private static final String PKG = "com/google/common/util/concurrent/";

    public static void main(String[] args) throws Exception {
        String name = PKG + "Futures.class";
        ClassReader reader;
        try (ZipFile guava = new ZipFile(args[0]); InputStream in = guava.getInputStream(guava.getEntry(name))) {
            reader = new ClassReader(in);
        }
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                MethodVisitor m = cv.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "addCallback",
                        "(L" + PKG + "ListenableFuture;L" + PKG + "FutureCallback;)V", null, null);
                m.visitCode();
                m.visitVarInsn(Opcodes.ALOAD, 0);
                m.visitVarInsn(Opcodes.ALOAD, 1);
                m.visitMethodInsn(Opcodes.INVOKESTATIC, PKG + "MoreExecutors", "directExecutor",
                        "()Ljava/util/concurrent/Executor;", false);
                m.visitMethodInsn(Opcodes.INVOKESTATIC, PKG + "Futures", "addCallback",
                        "(L" + PKG + "ListenableFuture;L" + PKG + "FutureCallback;Ljava/util/concurrent/Executor;)V", false);
                m.visitInsn(Opcodes.RETURN);
                m.visitMaxs(3, 2);
                m.visitEnd();
                super.visitEnd();
            }
        }, 0);
        File out = new File(args[1], name);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), writer.toByteArray());
    }
}
