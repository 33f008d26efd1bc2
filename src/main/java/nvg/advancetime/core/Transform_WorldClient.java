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

// Replaces WorldClient.tick() with the version from Override_WorldClient

public class Transform_WorldClient implements IClassTransformer
{
    
    @Override
    public byte[] transform(String nameClass, String nameClassNew, byte[] byteCode)
    {
        // bAttempt separates "not the target class" from "target class but the rewrite failed";
        // bcTransformed stays null unless every step through toByteArray completes.
        boolean bAttempt = false;
        byte[] bcTransformed = null;
        
        try {
            // Every loaded class passes through this transformer, but only the WorldClient match
            // enters this block; every other class falls through to the last branch with its bytes
            // untouched.
            if (Obfuscator.isNameEqual(Obfuscator.EName.WorldClient, nameClass) ) {
                bAttempt = true;
                LogMessage.AttemptToModify(nameClass);
                
                //-----------------------------------------------------------------------------
                //- Load the byte code of Override_WorldClient.class
                //-----------------------------------------------------------------------------
                byte[] bcZip = CoreUtils.readZipClass("nvg.advancetime.core.Override_WorldClient");
                
                //-----------------------------------------------------------------------------
                //- Remove of tick() from the original WorldClient
                //-----------------------------------------------------------------------------
                ClassNode cnOriginal = new ClassNode(Opcodes.ASM4);
                // Parsing into a tree lets the method list be edited directly; flag 0 keeps frames
                // and debug info, which the writer later recomputes or carries over.
                ClassReader crOriginal = new ClassReader(byteCode);
                crOriginal.accept(cnOriginal, 0);
                
                boolean bObfuscated = false;
                Iterator<MethodNode> iterMethod = null;
                
                iterMethod = cnOriginal.methods.iterator();
                while ( iterMethod.hasNext() ) {
                    MethodNode m = iterMethod.next();

                    // Both name and descriptor must match, so other methods sharing the tick name
                    // but with a different descriptor stay in place.
                    if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldClient_tick, m.name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldClient_tick, m.desc) ) {
                        bObfuscated = Obfuscator.isObfuscated(m.name);
                        LogMessage.MethodFound(String.format("[original] %s %s", m.name, m.desc));
                        // Removing through the iterator avoids a ConcurrentModificationException,
                        // and it must happen before the replacement is added, or the class would
                        // hold two methods with the same name and descriptor.
                        iterMethod.remove();
                    }
                }
                
                //-----------------------------------------------------------------------------
                //- Find methods to use from Override_WorldClient.class file
                //----------------------------------------------------------------------------- 
                
                // *** Generate ClassNode from byte code
                ClassNode cnModified = new ClassNodeModified(Opcodes.ASM4, bObfuscated);
                // Reading through ClassNodeModified applies the owner rewriting while the bytecode
                // is parsed, so the MethodNode is already rewritten when it is moved below.
                ClassReader crModified = new ClassReader(bcZip);
                crModified.accept(cnModified, 0);                
                
                // *** Find and extract methods from ClassNode
                iterMethod = cnModified.methods.iterator();
                while( iterMethod.hasNext() ) {
                    MethodNode m = iterMethod.next();
                    // Only the tick method moves across; fields, constructors and other methods of
                    // Override_WorldClient stay behind, so the moved body must use only members
                    // WorldClient itself has.
                    if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldClient_tick, m.name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldClient_tick, m.desc) ) {
                        LogMessage.MethodFound(String.format("[modified] %s %s", m.name, m.desc));
                        // The same MethodNode object is attached to cnOriginal rather than cloned;
                        // cnModified is not used after this loop.
                        cnOriginal.methods.add(m);  // add the method to the original class
                    }
                }
                
                //-----------------------------------------------------------------------------
                //- Overwrite common super-class method
                //-----------------------------------------------------------------------------
                ClassWriter_WorldClient cw = new ClassWriter_WorldClient(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
                // COMPUTE_FRAMES rebuilds every stack map frame, and wherever two control paths
                // merge with different reference types it calls getCommonSuperClass below.
                cnOriginal.accept(cw);
                                
                LogMessage.CreateByteCode(nameClass);
                bcTransformed = cw.toByteArray();
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so control reaches the outcome check with
            // bcTransformed still null.
            LogMessage.Exception(e);
        }
        
        // Three outcomes: rewritten bytes on success, incoming bytes after a failure, and incoming
        // bytes for any class that was never the target.
        if (bAttempt) {
            if (bcTransformed != null) {
                // On success the rewritten bytes go to CoreUtils.writeDevFile before being handed
                // back to the loader.
                CoreUtils.writeDevFile(nameClass, bcTransformed);
                LogMessage.TransformComplete(nameClass);
                return bcTransformed;
            } else {
                LogMessage.TransformFailed(nameClass);
                return byteCode;
            }
            
        } else {
            return byteCode;

        }
        
    }
    
    /**
     * Writer whose only change is the common-superclass lookup.
     */
    private class ClassWriter_WorldClient extends ClassWriter
    {
                
        public ClassWriter_WorldClient(int flags)
        {
            super(flags);
        }
        
        // Resolves common super classes by name only, without loading the classes
        @Override
        protected String getCommonSuperClass(final String type1, final String type2)
        {
            // Identical types are their own common superclass, so no name matching is needed.
            if ( type1.equals(type2) ) { return type1; }
           
            String name1 = type1.replace('/', '.');
            String name2 = type2.replace('/', '.');
            
            boolean bObfuscated;
            
            // The name form of the answer follows type1 alone.
            bObfuscated = Obfuscator.isObfuscated(name1);
            
            boolean bWorldServer = false;
            boolean bWorldServerMulti = false;
            boolean bDemoWorldServer = false;
            boolean bEntity = false;
            boolean bEntityClientPlayerMP = false;
            
            // Each flag is set when either argument matches, so the order of the pair does not
            // matter.
            if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name1) || Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name2) ) {
                bWorldServer = true;
            }
            if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name1) || Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name2) ) {
                bWorldServerMulti = true;
            }
            if ( Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name1) || Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name2) ) {
                bDemoWorldServer = true;
            }
            
            if ( Obfuscator.isNameEqual(Obfuscator.EName.Entity, name1) || Obfuscator.isNameEqual(Obfuscator.EName.Entity, name2) ) {
                bEntity = true;
            }
            if ( Obfuscator.isNameEqual(Obfuscator.EName.EntityClientPlayerMP, name1) || Obfuscator.isNameEqual(Obfuscator.EName.EntityClientPlayerMP, name2) ) {
                bEntityClientPlayerMP = true;
            }
            
            // Example: a merge of WorldServerMulti with WorldServer sets bWorldServer and
            // bWorldServerMulti, so WorldServer is returned in slash form; only three pairings
            // have an answer.
            if (bWorldServer && bWorldServerMulti) {
                return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
            } else if (bWorldServer && bDemoWorldServer) {
                return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
            } else if (bEntity && bEntityClientPlayerMP) {
                return Obfuscator.getName(Obfuscator.EName.Entity, bObfuscated).replace('.', '/');
            } else {
                // Any other pair throws; transform catches it, logs the failure and returns the
                // incoming bytes.
                throw new RuntimeException(String.format("[AdvanceTime ClassWriter_WorldClient] Param1: '%s' Param2 '%s'", type1, type2));
            }
            
        }
        
    }
    
    public class ClassNodeModified extends ClassNode
    {
        /**
         * Set once in the constructor from the tick method found in WorldClient, and read by the
         * inner visitor for every rewritten name.
         */
        public boolean bObfuscated;
        
        public ClassNodeModified(int api, boolean obfuscated)
        {
            super(api);
            bObfuscated = obfuscated;
        }
        
        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
        {
            // The superclass builds the MethodNode and adds it to methods; wrapping the returned
            // visitor puts the rewriting between the reader and that stored node.
            MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
            if (mv != null) {
                // Only the tick method's body is rewritten; other methods of Override_WorldClient
                // are stored as they are and later ignored.
                if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldClient_tick, name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldClient_tick, desc) ) {                                   
                    LogMessage.TransformingMethod(String.format("%s %s", name, desc));
                    mv = new MethodVisitor_Override_WorldClient(mv);
                }
            }
            return mv;
        }
        
        public class MethodVisitor_Override_WorldClient extends MethodVisitor
        {
            
            public MethodVisitor_Override_WorldClient(MethodVisitor mv)
            {
                super(Opcodes.ASM4, mv);
            }
            
             @Override
            public void visitFieldInsn(int opcode, String owner, String name, String desc)
            {
                // Field accesses on Override_WorldClient are redirected to WorldClient with name
                // and descriptor unchanged, so WorldClient must declare a field of that name and
                // type.
                if ( owner.equals("nvg/advancetime/core/Override_WorldClient") ) { 
                    owner = Obfuscator.getName(Obfuscator.EName.WorldClient, bObfuscated).replace('.', '/'); 
                }
                
                super.visitFieldInsn(opcode, owner, name, desc);
            }

            @Override
            public void visitMethodInsn(int opcode, String owner, String name, String desc)
            {
                // Order matters: a WorldClient owner is first moved to World, then an
                // Override_WorldClient owner becomes WorldClient; since the checks run in
                // sequence, a call written against Override_WorldClient ends at WorldClient and is
                // not moved on to World.
                if ( owner.equals(Obfuscator.getName(Obfuscator.EName.WorldClient, bObfuscated).replace('.', '/')) ) {
                    owner = Obfuscator.getName(Obfuscator.EName.World, bObfuscated).replace('.', '/');
                }
                
                if ( owner.equals("nvg/advancetime/core/Override_WorldClient") ) { 
                    owner = Obfuscator.getName(Obfuscator.EName.WorldClient, bObfuscated).replace('.', '/'); 
                }
                
                super.visitMethodInsn(opcode, owner, name, desc);
            }            
                        
            @Override
            public void visitFrame(int type, int nLocal, Object[] local, int nStack, Object[] stack)
            {
                // Object types in frame locals are internal-name strings; the slot for this, typed
                // as Override_WorldClient, is renamed so the frame matches the class the method
                // now lives in. Non-string entries fail equals and are left alone, and the array
                // is changed in place.
                for (int index = 0; index < local.length; ++index) {
                    if ( (local[index] != null) && (local[index].equals("nvg/advancetime/core/Override_WorldClient")) ) { 
                        local[index] = Obfuscator.getName(Obfuscator.EName.WorldClient, bObfuscated).replace('.', '/'); 
                    }
                }

                super.visitFrame(type, nLocal, local, nStack, stack);
            }
            
            @Override
            public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index)
            {
                // Debug info for a local of type Override_WorldClient, usually this, is given the
                // WorldClient descriptor, e.g. "Lnvg/advancetime/core/Override_WorldClient;"
                // becomes "L" + the WorldClient name + ";".
                if ( desc.equals("Lnvg/advancetime/core/Override_WorldClient;") ) {
                    desc = "L" + Obfuscator.getName(Obfuscator.EName.WorldClient, bObfuscated).replace('.', '/') + ";";
                }
                
                super.visitLocalVariable(name, desc, signature, start, end, index);
            }
            
        }
    }
    
}
