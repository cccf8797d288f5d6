/*
 * Decides which class names Classloader sends straight to its parent: an exact match in
 * classMatchList, or a prefix match in postFixMatchList, e.g. "java." matches java.lang.String.
 */
package com.sollelia.bootstrap.classloader;

public class SimpleSystemClassFilter {

	protected String[] classMatchList;

	protected String[] postFixMatchList;

	public SimpleSystemClassFilter(String[] classMatchList, String[] postFixMatchList) {
		this.classMatchList = classMatchList;
		this.postFixMatchList = postFixMatchList;
	}

	public boolean isSystemClass(String className) {
		for (int i=0; i<classMatchList.length; ++i) {
			if (classMatchList[i].equals(className)) {
				return true;
			}
		}
		for (int i=0; i<postFixMatchList.length; ++i) {
			if (className.startsWith(postFixMatchList[i])) {
				return true;
			}
		}
		return false;
	}

}
