/*
 * Replaces two methods of the MinecraftServer class as it loads with copies taken from the bundled
 * Override_MinecraftServer class. The incoming bytes and the override bytes are each parsed into a
 * ClassNode. The matching run and updateTimeLightAndEntities methods are dropped from the
 * original. The override's copies are re-pointed at the real class by ClassNodeModified and moved
 * in. The merged node is then written by ClassWriter_MinecraftServer, which answers frame-merging
 * type questions from names alone. Any failure along the way falls back to the unmodified bytes.
 */
package nvg.advancetime.core;

import java.util.Iterator;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class Transform_MinecraftServer implements IClassTransformer {
    /**
     * Every class name reaches this method, but only the MinecraftServer target is rebuilt. Any
     * exception, including one thrown while frames are computed, leaves bcTransformed null, so the
     * caller gets the original byteCode back and a failure is logged.
     */
    @Override
    public byte[] transform(String nameClass, String nameClassNew, byte[] byteCode) {
        // Set only once the target class is recognised, so classes that are not the target return
        // silently without a completion or failure message.
        boolean bAttempt = false;
        byte[] bcTransformed = null;

        try {
            if (Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer, nameClass)) {
                bAttempt = true;
                LogMessage.AttemptToModify(nameClass);

                // get override byte code
                byte[] bcZip = CoreUtils.readZipClass("nvg.advancetime.core.Override_MinecraftServer");

                // original byte code
                ClassNode cnOriginal = new ClassNode(Opcodes.ASM4);
                // Flags 0 keep debug info and stack map frames while the original class is read
                // into the tree.
                ClassReader crOriginal = new ClassReader(byteCode);
                crOriginal.accept(cnOriginal, 0);

                // remove methods
                boolean bObfuscated = false;
                Iterator<MethodNode> iterMethod = null;
                iterMethod = cnOriginal.methods.iterator();
                while (iterMethod.hasNext()) {
                    MethodNode m = iterMethod.next();
                    // A method is dropped only when both name and descriptor match, so an overload
                    // that shares a name is kept.
                    if ((Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer_run, m.name)) && (Obfuscator.isDescEqual(Obfuscator.EName.MinecraftServer_run, m.desc))) {
                        LogMessage.MethodFound(String.format("[original] %s %s", m.name, m.desc));
                        // remove target method
                        iterMethod.remove();
                    }
                    if ((Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer_updateTimeLightAndEntities, m.name)) && (Obfuscator.isDescEqual(Obfuscator.EName.MinecraftServer_updateTimeLightAndEntities, m.desc))) {
                        // The flag is read here, in the removal loop, because ClassNodeModified is
                        // built after this loop and receives it. If no updateTimeLightAndEntities
                        // method is found, the flag stays false.
                        bObfuscated = Obfuscator.isObfuscated(m.name);
                        LogMessage.MethodFound(String.format("[original] %s %s", m.name, m.desc));
                        // remove target method
                        iterMethod.remove();
                    }
                }

                // modified byte code
                ClassNode cnModified = new ClassNodeModified(Opcodes.ASM4, bObfuscated);
                // Filling cnModified goes through ClassNodeModified.visitMethod, so owner
                // references in the two target methods are already rewritten when the nodes land
                // in cnModified.methods.
                ClassReader crModified = new ClassReader(bcZip);
                crModified.accept(cnModified, 0);

                // add methods
                iterMethod = cnModified.methods.iterator();
                // Only the two matching methods are moved; fields, constructors and other methods
                // of the override class are not copied into the target.
                while (iterMethod.hasNext()) {
                    MethodNode m = iterMethod.next();
                    if ((Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer_run, m.name)) && (Obfuscator.isDescEqual(Obfuscator.EName.MinecraftServer_run, m.desc))) {
                        LogMessage.MethodFound(String.format("[modified] %s %s", m.name, m.desc));
                        cnOriginal.methods.add(m);
                    }
                    if ((Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer_updateTimeLightAndEntities, m.name)) && (Obfuscator.isDescEqual(Obfuscator.EName.MinecraftServer_updateTimeLightAndEntities, m.desc))) {
                        LogMessage.MethodFound(String.format("[modified] %s %s", m.name, m.desc));
                        cnOriginal.methods.add(m);
                    }
                }

                // write the merged class
                ClassWriter_MinecraftServer cw = new ClassWriter_MinecraftServer(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
                // Replaying the merged tree makes the writer recompute frames and max stack and
                // locals for every method. Where two reference types meet at a branch target, it
                // calls getCommonSuperClass below.
                cnOriginal.accept(cw);

                LogMessage.CreateByteCode(nameClass);
                bcTransformed = cw.toByteArray();
            }
        } catch (Exception e) {
            // The exception is only logged; bcTransformed stays null and the fallback below
            // applies.
            LogMessage.Exception(e);
        }

        // A matched class whose rebuild failed is reported and still returned unchanged through
        // the final return.
        if (bAttempt) {
            if (bcTransformed != null) {
                CoreUtils.writeDevFile(nameClass, bcTransformed);
                LogMessage.TransformComplete(nameClass);
                return bcTransformed;
            } else {
                LogMessage.TransformFailed(nameClass);
            }
        }

        return byteCode;
    }

    /**
     * Replaces ClassWriter's default common-superclass lookup with a fixed answer for the few
     * types the merged methods need, without loading any class.
     */
    private class ClassWriter_MinecraftServer extends ClassWriter {
        public ClassWriter_MinecraftServer(int flags) {
            super(flags);
        }

        @Override
        protected String getCommonSuperClass(final String type1, final String type2) {
            // Identical types merge to themselves, e.g. two WorldServer values meeting at a join.
            if (type1.equals(type2))
                return type1;
            // Java name
            String name1 = type1.replace('/', '.');
            String name2 = type2.replace('/', '.');
            boolean bObfuscated = Obfuscator.isObfuscated(name1);
            // check the two class
            boolean bWorldServer = false;
            boolean bWorldServerMulti = false;
            boolean bDemoWorldServer = false;
            // Each flag is set if either argument is that class, so argument order does not
            // matter. WorldServer paired with WorldServerMulti or with DemoWorldServer merges to
            // WorldServer.
            if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name1)||
                    Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name2))
                bWorldServer = true;
            if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name1)||
                    Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name2))
                bWorldServerMulti = true;
            if (Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name1)||
                    Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name2))
                bDemoWorldServer = true;
            // different class
            if (bWorldServer && bWorldServerMulti)
                return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
            // Any other pair of distinct types throws, and the exception ends the whole transform,
            // which then returns the original bytes.
            if (bWorldServer && bDemoWorldServer)
                return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
            // other
            throw new RuntimeException(String.format("[AdvanceTime ClassWriter_MinecraftServer] Param1: '%s' Param2 '%s'", type1, type2));
        }
    }

    /**
     * A ClassNode that wraps the visitors of the two target methods while the override class is
     * read. References to the override class inside them are thereby renamed to MinecraftServer as
     * each instruction is stored.
     */
    public class ClassNodeModified extends ClassNode {
        /**
         * Chooses which MinecraftServer name the rewritten owners and descriptors receive; it is
         * taken from the original class's updateTimeLightAndEntities method.
         */
        public boolean bObfuscated;

        public ClassNodeModified(int api, boolean obfuscated) {
            super(api);
            bObfuscated = obfuscated;
        }

        @Override
        public MethodVisitor visitMethod(final int access, final String name, final String desc,
                                         final String signature, final String[] exceptions) {

            MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
            if (mv == null)
                return null;

            if (((Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer_run, name)) && (desc.equals("()V")))
                    ||
                    ((Obfuscator.isNameEqual(Obfuscator.EName.MinecraftServer_updateTimeLightAndEntities, name)) && (desc.equals("()V")))
            ) {
                LogMessage.TransformingMethod(String.format("%s %s", name, desc));
                mv = new MethodVisitor_Override_MinecraftServer(mv);
            }

            return mv;
        }

        public class MethodVisitor_Override_MinecraftServer extends MethodVisitor {

            public MethodVisitor_Override_MinecraftServer(MethodVisitor mv) {
                super(Opcodes.ASM4, mv);
            }

            /**
             * Only the owner is swapped. Field names and descriptors pass through unchanged, so
             * fields the override code touches resolve by those same names on the target class.
             */
            @Override
            public void visitFieldInsn(int opcode, String owner, String name, String desc) {
                if (owner.equals("nvg/advancetime/core/Override_MinecraftServer"))
                    owner = Obfuscator.getName(Obfuscator.EName.MinecraftServer, bObfuscated).replace('.', '/');
                super.visitFieldInsn(opcode, owner, name, desc);
            }

            @Override
            public void visitMethodInsn(final int opcode, String owner, final String name, final String desc){
                // As with fields, only the owner changes, so this.someMethod() calls made in the
                // override body become calls on the target class.
                if (owner.equals("nvg/advancetime/core/Override_MinecraftServer"))
                    owner = Obfuscator.getName(Obfuscator.EName.MinecraftServer, bObfuscated).replace('.', '/');
                super.visitMethodInsn(opcode, owner, name, desc);
            }

            @Override
            public void visitFrame(int type, int nLocal, Object[] local, int nStack, Object[] stack) {
                // Scans the whole local array, not just the first nLocal entries, replacing the
                // override class's internal name (the type of slot 0, this) with the target's
                // name.
                for (int index = 0; index < local.length; index++) {
                    if (local[index] != null) {
                        if (local[index].equals("nvg/advancetime/core/Override_MinecraftServer"))
                            local[index] = Obfuscator.getName(Obfuscator.EName.MinecraftServer, bObfuscated).replace('.', '/');
                    }
                }
                super.visitFrame(type, nLocal, local, nStack, stack);
            }

            @Override
            public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                // Rewrites the debug descriptor of locals typed as the override class, normally
                // this, so debug info names the target class.
                if (desc.equals("Lnvg/advancetime/core/Override_MinecraftServer;")) {
                    desc = "L" + Obfuscator.getName(Obfuscator.EName.MinecraftServer, bObfuscated).replace('.', '/') + ";";
                }
                super.visitLocalVariable(name, desc, signature, start, end, index);
            }
        }
    }
}
