/*
 * Holder for a single Relocation value, exposed through a plain getter and setter.
 */
package cn.talreren.dependency.maven;

public class DistributionManagement {
  //依赖版本变动
  private Relocation relocation;

  public Relocation getRelocation() {
    return relocation;
  }

  public void setRelocation( Relocation relocation ) {
    this.relocation = relocation;
  }
}
