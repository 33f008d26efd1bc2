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

// Replaces WorldProvider.calculateCelestialAngle() and getMoonPhase()
// with the versions from Override_WorldProvider

public class Transform_WorldProvider implements IClassTransformer
{
    
    @Override
    public byte[] transform(String nameClass, String nameClassNew, byte[] byteCode)
    {
        // bAttempt marks that the target class was seen; bcTransformed is set only after
        // toByteArray succeeds, so null at the end means failure.
        boolean bAttempt = false;
        byte[] bcTransformed = null;
        
        try {
            // Only the WorldProvider match is rewritten; every other class passing through the
            // loader skips the block and keeps its bytes.
            if (Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider, nameClass) ) {
                bAttempt = true;
                LogMessage.AttemptToModify(nameClass);
                
                //-----------------------------------------------------------------------------
                //- Load the byte code of Override_WorldProvider.class
                //-----------------------------------------------------------------------------
                byte[] bcZip = CoreUtils.readZipClass("nvg.advancetime.core.Override_WorldProvider");
                
                //-----------------------------------------------------------------------------
                //- Remove methods from the original WorldProvider
                //-----------------------------------------------------------------------------               
                ClassNode cnOriginal = new ClassNode(Opcodes.ASM4);
                // A tree form is needed so whole methods can be removed from and added to the
                // methods list.
                ClassReader crOriginal = new ClassReader(byteCode);
                crOriginal.accept(cnOriginal, 0);
                                
                boolean bObfuscated = false;
                Iterator<MethodNode> iterMethod = null;
                
                iterMethod = cnOriginal.methods.iterator();
                while ( iterMethod.hasNext() ) {
                    MethodNode m = iterMethod.next();

                    // Name and descriptor are both compared, so same-named methods with other
                    // descriptors survive.
                    if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider_calculateCelestialAngle, m.name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldProvider_calculateCelestialAngle, m.desc) ) {
                        bObfuscated = Obfuscator.isObfuscated(m.name);
                        LogMessage.MethodFound(String.format("[original] %s %s", m.name, m.desc));
                        // Iterator removal avoids a ConcurrentModificationException and clears the
                        // slot before the replacement is added, avoiding a duplicate name and
                        // descriptor.
                        iterMethod.remove();
                    }
                    
                    // A second independent test in the same pass, so both target methods are
                    // removed in one walk of the list.
                    if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider_getMoonPhase, m.name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldProvider_getMoonPhase, m.desc) ) {
                        LogMessage.MethodFound(String.format("[original] %s %s", m.name, m.desc));
                        iterMethod.remove();
                    }
                }
                
                //-----------------------------------------------------------------------------
                //- Find methods to use from Override_WorldProvider.class file
                //----------------------------------------------------------------------------- 
                
                // *** Generate ClassNode from byte code
                ClassNode cnModified = new ClassNodeModified(Opcodes.ASM4, bObfuscated);
                // Parsing through ClassNodeModified rewrites owners as the bytecode is read, so
                // the MethodNodes taken below already reference WorldProvider.
                ClassReader crModified = new ClassReader(bcZip);
                crModified.accept(cnModified, 0);                
                
                // *** Find and extract methods from ClassNode
                iterMethod = cnModified.methods.iterator();
                while(iterMethod.hasNext()) {
                    MethodNode m = iterMethod.next();
                    // Only these two methods are moved; every other member of
                    // Override_WorldProvider stays behind, so the moved bodies may use only
                    // members WorldProvider itself declares.
                    if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider_calculateCelestialAngle, m.name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldProvider_calculateCelestialAngle, m.desc) ) {
                        LogMessage.MethodFound(String.format("[modified] %s %s", m.name, m.desc));
                        cnOriginal.methods.add(m);  // add the method to the original class
                    }
                    
                    if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider_getMoonPhase, m.name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldProvider_getMoonPhase, m.desc) ) {
                        LogMessage.MethodFound(String.format("[modified] %s %s", m.name, m.desc));
                        // As above, the MethodNode is attached as is, not cloned; cnModified is
                        // not touched after this loop.
                        cnOriginal.methods.add(m); // add the method to the original class
                    }
                }
                
                //-----------------------------------------------------------------------------
                //- Overwrite common super-class method
                //-----------------------------------------------------------------------------
                ClassWriter_WorldProvider cw = new ClassWriter_WorldProvider(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
                // COMPUTE_FRAMES recomputes every stack map frame of the merged class and calls
                // getCommonSuperClass wherever differing reference types meet.
                cnOriginal.accept(cw);
                                
                LogMessage.CreateByteCode(nameClass);
                bcTransformed = cw.toByteArray();
            }
        } catch (Exception e) {
            // Logged and swallowed; bcTransformed remains null and the incoming bytes are returned
            // below.
            LogMessage.Exception(e);
        }
        
        // Success returns the rewritten bytes, failure and non-target classes both return the
        // incoming bytes.
        if (bAttempt) {
            if (bcTransformed != null) {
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
     * Writer that changes only how common superclasses are found.
     */
    private class ClassWriter_WorldProvider extends ClassWriter
    {
                
        public ClassWriter_WorldProvider(int flags)
        {
            super(flags);
        }
        
        // Resolves common super classes by name only, without loading the classes
        @Override
        protected String getCommonSuperClass(final String type1, final String type2)
        {
            // A type paired with itself needs no lookup.
            if ( type1.equals(type2) ) { return type1; }
           
            String name1 = type1.replace('/', '.');
            String name2 = type2.replace('/', '.');
            
            boolean bObfuscated;
            
            bObfuscated = Obfuscator.isObfuscated(name1);
            
            boolean bWorldServer = false;
            boolean bWorldServerMulti = false;
            boolean bDemoWorldServer = false;
            
            // Matching against either argument makes the result independent of argument order.
            if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name1) || Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name2) ) {
                bWorldServer = true;
            }
            if ( Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name1) || Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name2) ) {
                bWorldServerMulti = true;
            }
            if ( Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name1) || Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name2) ) {
                bDemoWorldServer = true;
            }
            
            // Example: DemoWorldServer with WorldServer sets bWorldServer and bDemoWorldServer, so
            // WorldServer's slash-form name is returned; only two pairings are answered here.
            if (bWorldServer && bWorldServerMulti) {
                return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
            } else if (bWorldServer && bDemoWorldServer) {
                return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
            } else {
                // Every other pair throws, which transform catches, leaving the class unchanged.
                throw new RuntimeException(String.format("[AdvanceTime ClassWriter_WorldProvider] Param1: '%s' Param2 '%s'", type1, type2));
            }
            
        }
        
    }
    
    public class ClassNodeModified extends ClassNode
    {
        /**
         * Fixed at construction from the calculateCelestialAngle method found in WorldProvider and
         * read by the nested visitor for every rename.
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
            // super.visitMethod creates and stores the MethodNode; wrapping its visitor makes each
            // instruction pass through the rename before it is recorded.
            MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
            if (mv != null) { 
                // Only the two replacement methods are wrapped; any other method in the file is
                // stored unchanged and then not used.
                if ( (Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider_calculateCelestialAngle, name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldProvider_calculateCelestialAngle, desc)) 
                        || (Obfuscator.isNameEqual(Obfuscator.EName.WorldProvider_getMoonPhase, name) && Obfuscator.isDescEqual(Obfuscator.EName.WorldProvider_getMoonPhase, desc)) ) {                    
                    LogMessage.TransformingMethod(String.format("%s %s", name, desc));
                    mv = new MethodVisitor_Override_WorldProvider(mv);
                }
            }
            return mv;
        }
        
        public class MethodVisitor_Override_WorldProvider extends MethodVisitor
        {
            
            public MethodVisitor_Override_WorldProvider(MethodVisitor mv)
            {
                super(Opcodes.ASM4, mv);
            }
            
             @Override
            public void visitFieldInsn(int opcode, String owner, String name, String desc)
            {
                // Field accesses through Override_WorldProvider are pointed at WorldProvider,
                // keeping name and descriptor, so a field with that exact name and type must exist
                // there.
                if ( owner.equals("nvg/advancetime/core/Override_WorldProvider") ) { 
                    owner = Obfuscator.getName(Obfuscator.EName.WorldProvider, bObfuscated).replace('.', '/'); 
                }
                
                super.visitFieldInsn(opcode, owner, name, desc);
            }

            @Override
            public void visitMethodInsn(int opcode, String owner, String name, String desc)
            {
                // Only Override_WorldProvider owners are renamed here; calls against any other
                // owner pass through untouched.
                if ( owner.equals("nvg/advancetime/core/Override_WorldProvider") ) { 
                    owner = Obfuscator.getName(Obfuscator.EName.WorldProvider, bObfuscated).replace('.', '/'); 
                }
                
                super.visitMethodInsn(opcode, owner, name, desc);
            }            
                        
            @Override
            public void visitFrame(int type, int nLocal, Object[] local, int nStack, Object[] stack)
            {
                // Frame locals name object types as strings; the entry typed
                // Override_WorldProvider, usually the this slot, becomes WorldProvider so the
                // frame fits its new class. Non-string entries such as null or Integer tags are
                // skipped, and the array is edited in place.
                for (int index = 0; index < local.length; ++index) {
                    if ( (local[index] != null) && (local[index].equals("nvg/advancetime/core/Override_WorldProvider")) ) { 
                        local[index] = Obfuscator.getName(Obfuscator.EName.WorldProvider, bObfuscated).replace('.', '/'); 
                    }
                }

                super.visitFrame(type, nLocal, local, nStack, stack);
            }
            
            @Override
            public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index)
            {
                // The debug descriptor of a local typed Override_WorldProvider is rebuilt as "L" +
                // the WorldProvider name in slash form + ";", so debuggers report the right type.
                if ( desc.equals("Lnvg/advancetime/core/Override_WorldProvider;") ) {
                    desc = "L" + Obfuscator.getName(Obfuscator.EName.WorldProvider, bObfuscated).replace('.', '/') + ";";
                }
                
                super.visitLocalVariable(name, desc, signature, start, end, index);
            }
            
        }
    }
}
