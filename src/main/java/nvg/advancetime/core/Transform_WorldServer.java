/*
 * Replaces the WorldServer tick method with the tick method from Override_WorldServer while
 * classes load. transform parses the incoming bytes and deletes every method that matches the
 * WorldServer_tick name and descriptor. It then reads the override class through
 * ClassNodeModified, whose visitor points the tick method's references at WorldServer or World as
 * it is read. The matching method is moved into the original node and written back through
 * ClassWriter_WorldServer. If any step throws, the incoming bytes are returned unchanged.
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

public class Transform_WorldServer implements IClassTransformer
{
	
	public Transform_WorldServer() { }

	/**
	 * Bytes for every other class pass through untouched. For WorldServer, the rewritten bytes are
	 * returned only when every step completed; otherwise the original bytes are returned and a
	 * failure is logged.
	 */
	public byte[] transform(String nameClass, String nameClassNew, byte[] byteCode)
	{
		boolean bAttempt = false;
		byte[] bcTransformed = null;
		
		try
		{
			if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, nameClass) == true)
			{
				bAttempt = true;
				LogMessage.AttemptToModify(nameClass);
				
				// Read in our overriding class
				byte[] bcZip = CoreUtils.readZipClass("nvg.advancetime.core.Override_WorldServer");
				
				// Read original class
				// We will delete the method 'tick()V' and replace it with the one from our override class
				ClassNode cnOriginal = new ClassNode(Opcodes.ASM4);
				ClassReader crOriginal = new ClassReader(byteCode);
				crOriginal.accept(cnOriginal, 0);
				
				// Stays false if no tick method matches. Otherwise it takes the naming mode of the
				// last matching method, and that mode picks the WorldServer and World names that
				// the copied method is rewritten to.
				boolean bObfuscated = false;
				
				// Remove the method from original class
				{
					Iterator<MethodNode> iterMethod = null;
					iterMethod = cnOriginal.methods.iterator();
					MethodNode m;
					while (iterMethod.hasNext())
					{
						m = iterMethod.next();
						if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServer_tick, m.name) == true && Obfuscator.isDescEqual(Obfuscator.EName.WorldServer_tick, m.desc) == true)
						{
							bObfuscated = Obfuscator.isObfuscated(m.name);
							LogMessage.MethodFound(String.format("[original] %s %s", m.name, m.desc));
							iterMethod.remove();
						}
					}
				}
				
				// Modify overriding class

				// Read in the class
				ClassNode cnModified = new ClassNodeModified(Opcodes.ASM4, bObfuscated);
				ClassReader crModified = new ClassReader(bcZip);
				// accept drives ClassNodeModified.visitMethod, so the tick method is rewritten
				// during this read, before it is copied below.
				crModified.accept(cnModified, 0);
				
				// Move desired methods from override class to original class
				{
					Iterator<MethodNode> iterMethod = null;
					iterMethod = cnModified.methods.iterator();
					MethodNode m;
					while (iterMethod.hasNext())
					{
						m = iterMethod.next();
						if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServer_tick, m.name) == true && Obfuscator.isDescEqual(Obfuscator.EName.WorldServer_tick, m.desc) == true)
						{
							LogMessage.MethodFound(String.format("[modified] %s %s", m.name, m.desc));
							// Only matching methods are carried over; fields and other methods of
							// the override class are dropped.
							cnOriginal.methods.add(m);
						}
					}
				}
				
				// Send the modified class
				ClassWriter_WorldServer cw = new ClassWriter_WorldServer(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
				// With COMPUTE_MAXS and COMPUTE_FRAMES, the writer recomputes max stack, max
				// locals and frames, and merging frames can call getCommonSuperClass.
				cnOriginal.accept(cw);
				LogMessage.CreateByteCode(nameClass);
				bcTransformed = cw.toByteArray();
			}
		} catch (Exception e) {
			LogMessage.Exception(e);
		}
		
		if (bAttempt == true)
		{
			if (bcTransformed != null)
			{
				// Write development file and return transformed code
				CoreUtils.writeDevFile(nameClass, bcTransformed);
				LogMessage.TransformComplete(nameClass);
				return bcTransformed;
			} else {
				// If we have no transformed code then return original stream
				LogMessage.TransformFailed(nameClass);
			}
		}
		return byteCode;
	}
	
	private class ClassWriter_WorldServer extends ClassWriter
	{

		public ClassWriter_WorldServer(int flags)
		{
			super(flags);
		}
		
		/**
		 * Identical types return themselves. WorldServer paired with WorldServerMulti or
		 * DemoWorldServer, in either order, returns the WorldServer name in slash form, using
		 * type1's naming mode. Any other pair throws, and the catch in transform then returns the
		 * original bytes.
		 */
		@Override
		protected String getCommonSuperClass(String type1, String type2)
		{
			if (type1.equals(type2) == true)
				return type1;
			
			String name1 = type1.replace('/', '.');
			String name2 = type2.replace('/', '.');
			
			boolean bObfuscated = Obfuscator.isObfuscated(name1);
			boolean bWorldServer=false, bWorldServerMulti=false, bDemoWorldServer=false;
			if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name1) == true || Obfuscator.isNameEqual(Obfuscator.EName.WorldServer, name2) == true)
				bWorldServer = true;
			if (Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name1) == true || Obfuscator.isNameEqual(Obfuscator.EName.WorldServerMulti, name2) == true)
				bWorldServerMulti = true;
			if (Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name1) == true || Obfuscator.isNameEqual(Obfuscator.EName.DemoWorldServer, name2) == true)
				bDemoWorldServer = true;
			
			if (bWorldServer == true && bWorldServerMulti == true)
				return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
			if (bWorldServer == true && bDemoWorldServer == true)
				return Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
			
			throw new RuntimeException(String.format("[AdvanceTime ClassWriter_WorldServer] Param1: '%s' Param2 '%s'", type1, type2));
		}
		
	}
	
	public class ClassNodeModified extends ClassNode
	{
		
		public boolean bObfuscated;
		
		public ClassNodeModified(int asmVersion, boolean obfuscated)
		{
			super(asmVersion);
			bObfuscated = obfuscated;
		}
		
		@Override
		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
		{
			MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
			if (mv != null && Obfuscator.isNameEqual(Obfuscator.EName.WorldServer_tick, name) == true && Obfuscator.isDescEqual(Obfuscator.EName.WorldServer_tick, desc) == true)
			{
				LogMessage.TransformingMethod(String.format("%s %s", name, desc));
				mv = new MethodVisitor_Override_WorldServer(mv);
			}
			return mv;
		}
		
		public class MethodVisitor_Override_WorldServer extends MethodVisitor
		{
		
			public MethodVisitor_Override_WorldServer(MethodVisitor mv)
			{
				super(Opcodes.ASM4, mv);
			}
			
			@Override
			public void visitFieldInsn(int opcode, String owner, String name, String desc)
			{
				if (owner.equals("nvg/advancetime/core/Override_WorldServer") == true)
				{
					owner = Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
				}
				super.visitFieldInsn(opcode, owner, name, desc);
			}
			
			@Override
			public void visitMethodInsn(int opcode, String owner, String name, String desc)
			{
				// The order of these two checks matters: a call already owned by WorldServer goes
				// to World first, and only then do override-class calls become WorldServer calls.
				// Swapped, override-class calls would end up on World.
				if (owner.equals(Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/')) == true)
					owner = Obfuscator.getName(Obfuscator.EName.World, bObfuscated).replace('.', '/');
				
				if (owner.equals("nvg/advancetime/core/Override_WorldServer"))
					owner = Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
				super.visitMethodInsn(opcode, owner, name, desc);
			}
			
			@Override
			public void visitFrame(int type, int nLocal, Object[] local, int nStack, Object[] stack)
			{
				for (int index=0;index < local.length;index++)
				{
					if (local[index] != null && local[index].equals("nvg/advancetime/core/Override_WorldServer"))
					{
						local[index] = Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/');
					}
				}
				
				super.visitFrame(type, nLocal, local, nStack, stack);
			}
			
			/**
			 * Gives locals typed as the override class the WorldServer descriptor, so the debug
			 * table matches the rewritten frames.
			 */
			@Override
			public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index)
			{
				if (desc.equals("Lnvg/advancetime/core/Override_WorldServer;"))
				{
					desc = "L" + Obfuscator.getName(Obfuscator.EName.WorldServer, bObfuscated).replace('.', '/') + ";";
				}
				
				super.visitLocalVariable(name, desc, signature, start, end, index);
			}
			
		}
	}
}
