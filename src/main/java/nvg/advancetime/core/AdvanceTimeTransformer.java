/*
 * Replaces chosen methods of certain game classes as they load, taking the replacements from
 * copies of the same classes stored in the archive at AdvanceTimeLoader.location. transform
 * matches the class name, loads the archive copy with zipLoadClass, then calls
 * transform_PatchClassMethod once per target method. Each call works on the previous call's
 * output, so patches stack. Each patch drops the matching method from the incoming class, appends
 * the archive's method with the same name and descriptor, and rewrites the class through
 * AdvanceClassWriter. Any exception makes transform return the bytes it was given.
 */
package nvg.advancetime.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class AdvanceTimeTransformer implements IClassTransformer
{
	/**
	 * Runs for every class loaded; a class whose name matches none of the checks below is returned
	 * untouched and logs nothing.
	 */
	public byte[] transform(String nameClass, String nameClassNew, byte[] byteCode)
	{
		byte[] byteCodeTransformed = byteCode;
		byte[] byteCodeZip = null;
		boolean bTransformed = false;

		try
		{
			if (nameClass.equals("net.minecraft.server.MinecraftServer"))
			{
				// The archive copy is read once per class and shared by every method patched in
				// that class.
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				// Each result feeds the next call, so MinecraftServer leaves this block with run,
				// updateTimeLightAndEntities and t all swapped in a single byte array.
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "run", "()V", byteCodeTransformed, byteCodeZip);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "updateTimeLightAndEntities", "()V", byteCodeTransformed, byteCodeZip);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "t", "()V", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}

			if (nameClass.equals("net.minecraft.world.WorldServer"))
			{
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "tick", "()V", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}

			// Obfuscated name of WorldServer
			if (nameClass.equals("js"))
			{
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "b", "()V", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}

			if (nameClass.equals("net.minecraft.client.multiplayer.WorldClient"))
			{
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "tick", "()V", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}

			if (nameClass.equals("bdd"))
			{
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "b", "()V", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}

			if (nameClass.equals("net.minecraft.world.WorldProvider"))
			{
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "calculateCelestialAngle", "()V", byteCodeTransformed, byteCodeZip);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "getMoonPhase", "()V", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}

			if (nameClass.equals("aei"))
			{
				byteCodeZip = getZipByteCode(nameClass, byteCodeTransformed);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "a", "(JF)F", byteCodeTransformed, byteCodeZip);
				byteCodeTransformed = transform_PatchClassMethod(nameClass, "a", "(J)I", byteCodeTransformed, byteCodeZip);
				bTransformed = true;
			}
		} catch (Exception e)
		{
			System.out.println(String.format("[AdvanceTimeTransformer] %s", e.getMessage()));
			System.out.println(String.format("[AdvanceTimeTransformer] Using original bytecode for %s", nameClass));
			// The catch spans all patches of a class, so a failure on its second method also
			// discards the first method's patch and the class loads unchanged.
			return byteCode; // Catch everything, return original code
		}

		if (bTransformed)
			System.out.println(String.format("[AdvanceTimeTransformer] Transformation Complete '%s'", nameClass));

		return byteCodeTransformed;
	}

	private byte[] getZipByteCode(String nameClass, byte[] byteCode) throws IOException
	{
		// Delegates to zipLoadClass, which reads the archive by class name alone.
		return zipLoadClass(nameClass);
	}

	private byte[] zipLoadClass(String nameClass) throws IOException
	{
		byte[] byteCode = null;
		ZipFile zip = null;
		InputStream zin = null;

		try
		{
			zip = new ZipFile(AdvanceTimeLoader.location);
			// Entry path comes from the dotted name: "net.minecraft.world.WorldServer" becomes
			// "net/minecraft/world/WorldServer.class", while "js" becomes "js.class" at the
			// archive root.
			ZipEntry entry = zip.getEntry(String.format("%s.class", nameClass.replace('.', '/')));

			if (entry == null)
				throw new IOException(String.format("%s not found in %s", nameClass, zip.getName()));

			zin = zip.getInputStream(entry);

			int size = (int) entry.getSize();
			byteCode = new byte[size];

			// read may return fewer bytes than requested, so pos advances by len until size bytes
			// are in; a return of 0 or -1 before that means the entry ended early.
			for (int len, pos = 0; pos < size; pos += len)
			{
				len = zin.read(byteCode, pos, (size - pos));
				if (len <= 0)
				{
					throw new IOException("Read failed");
				}
			}

		}
		catch (Exception e)
		{
			// Every failure, including the missing-entry case above, leaves as one IOException
			// with a single message for transform's log.
			throw new IOException(String.format("Unable to load file: %s", e.getMessage()), e);
		}
		finally
		{
			// Closing in finally releases the archive handle even when reading fails; the entry
			// stream is closed before the archive that owns it.
			if (zin != null)
			{
				zin.close();
				zin = null;
			}
			if (zip != null)
			{
				zip.close();
				zip = null;
			}

		}

		return byteCode;
	}

	private byte[] transform_PatchClassMethod(String nameClass, String nameMethod, String descMethod, byte[] byteCode, byte[] byteCodeZip) throws Exception
	{
		System.out.println(String.format("[AdvanceTimeTransformer] Attempting to modify '%s.%s'", nameClass, nameMethod));
		byte[] byteCodeModified = null;

		ClassNode classNodeOrg = new ClassNode();
		ClassNode classNodeMod = new ClassNode();
		// Two separate trees: one from the current bytes, which may already hold earlier patches,
		// and one from the archive copy that supplies the replacement.
		ClassReader classReaderOrg = new ClassReader(byteCode);
		ClassReader classReaderMod = new ClassReader(byteCodeZip);

		// Create an ASM Tree of the class
		classReaderOrg.accept(classNodeOrg, 0);
		classReaderMod.accept(classNodeMod, 0);

		// Remove method
		Iterator<MethodNode> iterMethod = null;
		iterMethod = classNodeOrg.methods.iterator();

		while (iterMethod.hasNext())
		{
			MethodNode m = iterMethod.next();

			// Matching needs both name and descriptor, so replacing "a" with "(JF)F" leaves the
			// "(J)I" overload in place until its own call.
			if (m.name.equals(nameMethod) && m.desc.equals(descMethod))
			{
				System.out.println(String.format("[AdvanceTimeTransformer] Original method found '%s;", m.name));
				iterMethod.remove(); // Keep iterator valid
				break;
			}
		}

		iterMethod = classNodeMod.methods.iterator();

		while (iterMethod.hasNext())
		{
			MethodNode m = iterMethod.next();

			if (m.name.equals(nameMethod) && m.desc.equals(descMethod))
			{
				System.out.println(String.format("[AdvanceTimeTransformer] Modified method found '%s'", m.name));
				// The archive's MethodNode is appended after the remaining methods; fields and all
				// other methods still come from the incoming bytes.
				classNodeOrg.methods.add(m);
				break;
			}
		}

		System.out.println(String.format("[AdvanceTimeTransformer] Creating byte code for '%s.%s'", nameClass, nameMethod));
		// COMPUTE_MAXS recomputes stack and local sizes; COMPUTE_FRAMES rebuilds stack map frames,
		// and merging types there calls getCommonSuperClass below.
		AdvanceClassWriter classWriter = new AdvanceClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNodeOrg.accept(classWriter);
		byteCodeModified = classWriter.toByteArray();

		return byteCodeModified;
	}
	
	/**
	 * A new writer is created for each patch; only the flags constructor is used in this file.
	 */
	private class AdvanceClassWriter extends ClassWriter
	{

		public AdvanceClassWriter(int flags) {super(flags);}
		public AdvanceClassWriter(ClassReader classReader, int flags){super(classReader, flags);}
		
		// Resolves common superclasses from a fixed set of known types instead of loading classes
		@Override
		protected String getCommonSuperClass(final String type1, final String type2) 
		{
			// Identical types merge to themselves without needing any of the pairs below.
			if(type1.equals(type2))
				return type1;
			
			boolean bWorldServer = false;
			boolean bWorldServerMulti = false;
			boolean bDemoWorldServer = false;		
			boolean bEntity = false;
			boolean bEntityClientPlayerMP = false;
			
			if(type1.equals("net/minecraft/world/WorldServer") || type2.equals("net/minecraft/world/WorldServer") 
					|| type1.equals("js") || type2.equals("js"))
				bWorldServer = true;
			
			if(type1.equals("net/minecraft/world/WorldServerMulti") || type2.equals("net/minecraft/world/WorldServerMulti")
					|| type1.equals("jl") || type2.equals("jl"))
				bWorldServerMulti = true;
			
			if(type1.equals("net/minecraft/world/demo/DemoWorldServer") || type2.equals("net/minecraft/world/demo/DemoWorldServer")
					|| type1.equals("jj") || type2.equals("jj"))
				bDemoWorldServer = true;
			
			if(type1.equals("net/minecraft/entity/Entity") || type2.equals("net/minecraft/entity/Entity")
					|| type1.equals("nn") || type2.equals("nn"))
				bEntity = true;
			
			if(type1.equals("net/minecraft/client/entity/EntityClientPlayerMP") 
					|| type2.equals("net/minecraft/client/entity/EntityClientPlayerMP") 
					|| type1.equals("bdg")
					|| type2.equals("bdg"))
				bEntityClientPlayerMP = true;

			// Example: type1 "jl" and type2 "js" set bWorldServer and bWorldServerMulti, giving
			// "js". Any other pair, such as "nn" with "js", throws, and transform then falls back
			// to the original bytes.
			if(bWorldServer && bWorldServerMulti)
				return "js";
			else if(bWorldServer && bDemoWorldServer)
				return "js";
			else if(bEntity && bEntityClientPlayerMP)
				return "nn";
			else
			{
				throw new RuntimeException(String.format("[AdvanceClassWriter.getCommonSuperClass] Param1: '%s' Param2 '%s'", type1, type2));
			}
		}
	}
}
