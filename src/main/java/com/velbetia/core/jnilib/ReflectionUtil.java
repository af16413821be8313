package com.velbetia.core.jnilib;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helper that maps Java reflection types to JNI type signatures and finds the return type of a
 * method given its JNI parameter signature.
 */
class ReflectionUtil {

	/**
	 * Check if parameter types array for a given method matches a given method
	 * signature
	 * 
	 * @param paramTypes
	 *            Parameter types array
	 * @param signature
	 *            Method signature
	 * @return true if parameter types are matching method signature, false otherwise
	 */
	private static boolean paramTypesMatch(Class[] paramTypes, String signature) {
		// get parameters types from given JNI signature (discard return value
		// from the signature)
		signature = signature.substring(0, signature.lastIndexOf(")") + 1);
		//construct signature with specified parameters
		//that can be compared with given signature
		StringBuffer methSignature = new StringBuffer();
		// Rebuilds "(...)" from the reflected parameter types so it can be compared as a string
		// with the caller's signature, whose return part was cut off above.
		methSignature.append("(");
		for (int i = 0; i < paramTypes.length; i++) {
			methSignature.append(class2Signature(paramTypes[i]));
		}
		methSignature.append(")");
		//compare signatures
		return (methSignature.toString().equals(signature));
	}
	
	/**
	 * Get return value signature for a specified class, specified method and specified signature
	 * @param clsName Specified class
	 * @param methName Specified method
	 * @param signature Specified signature
	 * @return Return value signature
	 * @throws ClassNotFoundException
	 */
	public static String getReturnValueSignature(String clsName, String methName,
	        String signature) throws ClassNotFoundException {

		//signature characters for return value ...
		String retVal = null;
		// load the specified class
		clsName = clsName.replace('/', '.');
		// Accepts both JNI style "java/lang/String" and dotted names, since slashes were turned
		// into dots first.
		Class cls = Class.forName(clsName);
		// get all public methods of the specified class (including those
		// inherited from its implemented interfaces or extended class)
		Method[] meths = cls.getMethods();
		// check if the specified method exists in the specified package and if
		// the signatures are matching (only for public methods)
		for (int i = 0; i < meths.length; i++) {
			// Every matching overload is visited and the last match wins; bridge methods, which the
			// compiler adds for a narrower return type, are skipped, so at most one can match.
			Method meth = meths[i];
			if (meth.getName().equals(methName) && !meth.isBridge()) {
				if (paramTypesMatch(meth.getParameterTypes(), signature)) {
					retVal = class2Signature(meth.getReturnType());
				}
			}
		}
		// if no method is found among public methods, search then among
		// methods declared by the class or its super classes
		Class class2Analyze = cls;
		// Declared methods are searched only when no public method matched, so non-public methods
		// are found here.
		if (retVal == null) {
			// search among methods declared by this class
			meths = class2Analyze.getDeclaredMethods();
			for (int i = 0; i < meths.length; i++) {
				Method meth = meths[i];
				if (meth.getName().equals(methName) && !meth.isBridge()) {
					if (paramTypesMatch(meth.getParameterTypes(), signature)) {
						retVal = class2Signature(meth.getReturnType());
					}
				}
			}
			// search now among methods declared by the super classes if
			// any
			while (retVal == null && class2Analyze.getSuperclass() != null) {
				// Walks up to java.lang.Object; the loop stops at the first superclass that yields
				// a match, or when getSuperclass returns null.
				class2Analyze = class2Analyze.getSuperclass();
				meths = class2Analyze.getDeclaredMethods();
				for (int i = 0; i < meths.length; i++) {
					Method meth = meths[i];
					if (meth.getName().equals(methName) && !meth.isBridge()) {
						if (paramTypesMatch(meth.getParameterTypes(), signature)) {
							retVal = class2Signature(meth.getReturnType());
						}
					}
				}
			}
		}
		// If constructor (very particular case of 'method')
		if (methName.equals("<init>") && retVal == null) {
			// Only public constructors are searched, and the result is the declaring class
			// signature, e.g. "Ljava/lang/String;" for "<init>" on java.lang.String.
			Constructor[] constrs = cls.getConstructors();
			for (int i = 0; i < constrs.length; i++) {
				Constructor constr = constrs[i];
				if (paramTypesMatch(constr.getParameterTypes(), signature)) {
					retVal = class2Signature(constr.getDeclaringClass());
				}
			}
		}
		// Null when no method or constructor matches the name and parameter signature.
		return retVal;

	}

	/**
	 * Converts a Class.getName() style name to a JNI type signature, e.g. "int" gives "I" and
	 * "java.lang.String" gives "Ljava/lang/String;".
	 */
	public static String class2Signature(String clsName) {
		String retVal = null;
		//if class is an array ...
		if(clsName.startsWith("[")){
			// Array names from Class.getName() are already in descriptor form apart from dots,
			// e.g. "[Ljava.lang.Object;" becomes "[Ljava/lang/Object;".
			retVal=clsName.replace('.','/');
		//else if basic type ...
		} else if (clsName.equals("int")) {
			retVal = "I";
		} else if (clsName.equals("boolean")) {
			retVal = "Z";
		} else if (clsName.equals("byte")) {
			retVal = "B";
		} else if (clsName.equals("char")) {
			retVal = "C";
		} else if (clsName.equals("double")) {
			retVal = "D";
		} else if (clsName.equals("float")) {
			retVal = "F";
		} else if (clsName.equals("long")) {
			retVal = "J";
		} else if (clsName.equals("short")) {
			retVal = "S";
		} else if (clsName.equals("void")) {
			retVal = "V";
		} else {
			//else non array non basic type ...
			if(clsName.startsWith("class ")){clsName=clsName.substring(6);}
			clsName=clsName.replace('.','/');
			retVal="L"+clsName+";";
		}
		return retVal;
	}

	public static String class2Signature(Class cls) {
		return class2Signature(cls.getName());
	}

	/**
	 * Main class (to test ReflectionUtil utilities)
	 */
	public static void main(String[] args) throws Exception {

		String retVal = null;

		// specified class, specified method and specified signature
		if (args.length == 3) {
			retVal = ReflectionUtil.getReturnValueSignature(args[0], args[1],
			        args[2]);
			// With three arguments, the caller's query runs first and is then followed by fixed
			// sample queries.
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "charAt", "(I)");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "<init>", "()");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "<init>", "([B)");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "<init>", "(Ljava/lang/String;)");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "toCharArray", "()");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.util.Vector", "toArray", "([Ljava/lang/Object;)");
			System.out.println(retVal);
		} else {

			// Without exactly three arguments, usage is printed and a smaller set of sample
			// queries is run.
			System.out
			        .println("Usage: java com.velbetia.ReflectionUtil className methodName methodSignature");
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "charAt", "(I)");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "<init>", "()");
			System.out.println(retVal);
			retVal = ReflectionUtil.getReturnValueSignature(
			        "java.lang.String", "valueOf", "()");
			System.out.println(retVal);
		}

	}

}
