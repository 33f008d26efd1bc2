/*
 * Rewrites TMIUtils.setHourForward(int) while the class loads, emitting the same replacement body
 * as the NEIClientUtils rewrite. Bytes flow from a ClassReader through cv_TMIClient into
 * ClassWriter_TMIClient. cv_TMIClient wraps only the matching method in mv_TMIClient, which writes
 * the new instructions at visitCode. Because the emitted code ends in RETURN, the original
 * instructions that follow are never reached. The custom writer answers common-superclass
 * questions without loading classes while frames for the whole class are recomputed.
 */
package nvg.advancetime.core;

import static org.objectweb.asm.Opcodes.*;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.LocalVariablesSorter;

/**
* Add AdvanceTime interface support to TMIClient
*/
public class Transform_TMIClient implements IClassTransformer {
    /**
     * Only a class named exactly TMIUtils, with no package, is rewritten. Other classes, and any
     * exception during the rewrite, yield the incoming byteCode unchanged.
     */
    @Override
    public byte[] transform(String nameClass, String nameClassNew, byte[] byteCode) {
        boolean bAttempt = false;
        byte[] bcTransformed = null;

        try {
            if (nameClass.equals("TMIUtils")) {
                bAttempt = true;
                LogMessage.AttemptToModify(nameClass);

                // Frames are recomputed for every method of TMIUtils, not just the rewritten one,
                // so all its branch joins go through getCommonSuperClass below.
                ClassWriter_TMIClient cw = new ClassWriter_TMIClient(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);

                cv_TMIClient cv = new cv_TMIClient(cw);
                ClassReader cr = new ClassReader(byteCode);
                cr.accept(cv, 0);

                LogMessage.CreateByteCode(nameClass);
                bcTransformed = cw.toByteArray();
            }
        } catch (Exception e) {
            LogMessage.Exception(e);
        }

        if (bAttempt) {
            if (bcTransformed != null) {
                LogMessage.TransformComplete(nameClass);
                CoreUtils.writeDevFile(nameClass, bcTransformed);
                return bcTransformed;
            } else {
                LogMessage.TransformFailed(nameClass);
            }
        }

        return byteCode;
    }

    /**
     * Answers type merges from names alone instead of ClassWriter's default lookup, which loads
     * classes.
     */
    private class ClassWriter_TMIClient extends ClassWriter {
        public ClassWriter_TMIClient(int flags) {
            super(flags);
        }
        @Override
        protected String getCommonSuperClass(final String type1, final String type2) {
            // Equal types merge to themselves. List paired with ArrayList, in either order, merges
            // to List, so a value used as a List keeps that type after the join.
            if (type1.equals(type2))
                return type1;
            if ((type1.equals("java/util/List") && (type2.equals("java/util/ArrayList"))))
                return "java/util/List";
            if ((type2.equals("java/util/List") && (type1.equals("java/util/ArrayList"))))
                return "java/util/List";
            // Every other pair of distinct types is merged to Object. No exception is thrown here,
            // unlike the MinecraftServer writer.
            return "java/lang/Object";
        }
    }

    public class cv_TMIClient extends ClassVisitor {
        public cv_TMIClient(ClassVisitor cv) {
            super(Opcodes.ASM4, cv);
        }

        /**
         * Built on LocalVariablesSorter, so calls on this visitor pass through its local
         * remapping. Slots at or past the argument area, which here starts at 1 for a static (I)V
         * method, are renumbered before reaching the writer.
         */
        public class mv_TMIClient extends LocalVariablesSorter {
            /**
             * The access flags and descriptor let LocalVariablesSorter work out where arguments
             * end and new locals begin.
             */
            protected mv_TMIClient(final int api, final int access, final String desc, final MethodVisitor mv) {
                super(api, access, desc, mv);
            }

            @Override
            public void visitCode() {
                // The log message is written without checking the delegate for null; visitMethod
                // below wraps only when the delegate is non-null.
                LogMessage.TransformingMethod(String.format("%s %s", "setHourForward", "(I)V"));
                // change method: TMIUtils.setHourForward
                super.visitCode();

                boolean bObfuscated = Obfuscator.isObfuscated();
                String _net_minecraft_client_Minecraft_ = Obfuscator.getName(Obfuscator.EName.Minecraft, bObfuscated).replace('.', '/');
                String _getMinecraft_ = Obfuscator.getName(Obfuscator.EName.Minecraft_getMinecraft, bObfuscated).replace('.', '/');
                String _theWorld_ = Obfuscator.getName(Obfuscator.EName.Minecraft_theWorld, bObfuscated).replace('.', '/');
                String _thePlayer_ = Obfuscator.getName(Obfuscator.EName.Minecraft_thePlayer, bObfuscated).replace('.', '/');
                String _net_minecraft_client_entity_EntityClientPlayerMP_ = Obfuscator.getName(Obfuscator.EName.EntityClientPlayerMP, bObfuscated).replace('.', '/');
                String _sendChatMessage_ = Obfuscator.getName(Obfuscator.EName.EntityClientPlayerMP_sendChatMessage, bObfuscated).replace('.', '/');
                String _net_minecraft_world_World_ = Obfuscator.getName(Obfuscator.EName.World, bObfuscated).replace('.', '/');
                String _net_minecraft_client_multiplayer_WorldClient_ = Obfuscator.getName(Obfuscator.EName.WorldClient, bObfuscated).replace('.', '/');

                // Equivalent source: IAdvanceTime iAdvanceTime = AdvanceTime.getInterface(); World
                // world = Minecraft.getMinecraft().theWorld; long newTime = hour *
                // iAdvanceTime.getTickHour(iAdvanceTime.getDayLength(world)); followed by sending
                // "/time set " + newTime as the player's chat message.
                Label l0 = new Label();
                visitLabel(l0);
                visitLineNumber(716, l0);
                visitMethodInsn(INVOKESTATIC, "nvg/advancetime/AdvanceTime", "getInterface", "()Lnvg/advancetime/IAdvanceTime;");
                // Slot 1 is past the single int argument, so this store goes through
                // LocalVariablesSorter's remapping like the stores to slots 2 and 3.
                visitVarInsn(ASTORE, 1);
                Label l1 = new Label();
                visitLabel(l1);
                visitLineNumber(717, l1);
                visitMethodInsn(INVOKESTATIC, _net_minecraft_client_Minecraft_, _getMinecraft_, "()L" + _net_minecraft_client_Minecraft_ + ";");
                visitFieldInsn(GETFIELD, _net_minecraft_client_Minecraft_, _theWorld_, "L" + _net_minecraft_client_multiplayer_WorldClient_ + ";");
                visitVarInsn(ASTORE, 2);
                Label l2 = new Label();
                visitLabel(l2);
                visitLineNumber(718, l2);
                // Slot 0 is the int argument, since the method has no this. It is widened to long
                // before the multiply.
                visitVarInsn(ILOAD, 0);
                visitInsn(I2L);
                // Two references to iAdvanceTime are pushed. One is consumed by
                // getDayLength(world), leaving a long under the other for getTickHour.
                visitVarInsn(ALOAD, 1);
                visitVarInsn(ALOAD, 1);
                visitVarInsn(ALOAD, 2);
                visitMethodInsn(INVOKEINTERFACE, "nvg/advancetime/IAdvanceTime", "getDayLength", "(L" + _net_minecraft_world_World_ + ";)J");
                visitMethodInsn(INVOKEINTERFACE, "nvg/advancetime/IAdvanceTime", "getTickHour", "(J)J");
                // Product of hour and ticks per hour; for example hour 18 with 1000 ticks per hour
                // stores 18000 into newTime.
                visitInsn(LMUL);
                visitVarInsn(LSTORE, 3);
                Label l3 = new Label();
                visitLabel(l3);
                visitLineNumber(719, l3);
                visitMethodInsn(INVOKESTATIC, _net_minecraft_client_Minecraft_, _getMinecraft_, "()L" + _net_minecraft_client_Minecraft_ + ";");
                visitFieldInsn(GETFIELD, _net_minecraft_client_Minecraft_, _thePlayer_, "L" + _net_minecraft_client_entity_EntityClientPlayerMP_ + ";");
                // The long is converted with Long.toString before going into the Object array, so
                // String.format receives a String for %s.
                visitLdcInsn("/time set %s");
                visitInsn(ICONST_1);
                visitTypeInsn(ANEWARRAY, "java/lang/Object");
                visitInsn(DUP);
                visitInsn(ICONST_0);
                visitVarInsn(LLOAD, 3);
                visitMethodInsn(INVOKESTATIC, "java/lang/Long", "toString", "(J)Ljava/lang/String;");
                visitInsn(AASTORE);
                visitMethodInsn(INVOKESTATIC, "java/lang/String", "format", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;");
                visitMethodInsn(INVOKEVIRTUAL, _net_minecraft_client_entity_EntityClientPlayerMP_, _sendChatMessage_, "(Ljava/lang/String;)V");
                Label l4 = new Label();
                visitLabel(l4);
                // Unconditional return. The original method's instructions, still streamed through
                // this visitor after visitCode, follow it and never run.
                visitInsn(RETURN);
                Label l5 = new Label();
                visitLabel(l5);
                // Debug entries for the four locals, each spanning from its first store label to
                // l5. newTime is declared as J, filling two slots from index 3.
                visitLocalVariable("hour", "I", null, l0, l5, 0);
                visitLocalVariable("iAdvanceTime", "Lnvg/advancetime/IAdvanceTime;", null, l1, l5, 1);
                visitLocalVariable("world", "L" + _net_minecraft_world_World_ + ";", null, l2, l5, 2);
                visitLocalVariable("newTime", "J", null, l3, l5, 3);
            }
        }

        @Override
        public MethodVisitor visitMethod(final int access, final String name, final String desc,
                                         final String signature, final String[] exceptions) {
            // The writer's visitor is obtained first; if it is null, nothing is wrapped and the
            // method is dropped as the writer decides.
            MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);

            // TMIUtils: void setHourForward(int hour)
            if (name.equals("setHourForward") && desc.equals("(I)V") && mv != null) {
                LogMessage.MethodFound(String.format("%s %s", name, desc));
                // ASM4 matches the API level of the enclosing ClassVisitor; access and desc are
                // the method's own, which LocalVariablesSorter needs to size the argument slots.
                mv = new mv_TMIClient(ASM4, access, desc, mv);
            }

            return mv;
        }
    }
}
