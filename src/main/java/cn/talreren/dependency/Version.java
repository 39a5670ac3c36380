/*
 * Declares a version type ordered against other versions through Comparable.
 */
package cn.talreren.dependency;

public interface Version extends Comparable<Version> {

	public abstract String toString();

}
