/*
 * Public contract for fetching an artifact's dependencies into a target location, listing
 * dependencies and reading a pom into an Artifact. It extends Lifecycle, so implementations follow
 * the init, start, stop and destroy sequence. Each pair of resolveDependency overloads differs
 * only in taking the target as a String path or as a File.
 */
package cn.talreren.dependency.manager;

import cn.talreren.dependency.Artifact;
import cn.talreren.dependency.Dependency;
import cn.talreren.dependency.Duplication;
import cn.talreren.dependency.Exclusion;
import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.lifecycle.Lifecycle;

import java.io.File;
import java.util.List;

/**
 * api for external
 */
public interface DependencyManager extends Lifecycle {
    /**
     * Parent and child name the artifact pair to resolve; the wider overloads add exclusion and
     * duplication lists.
     */
    public void resolveDependency(Artifact parent, Artifact child,
                                  String targetPath) throws LODependencyException;

    public void resolveDependency(Artifact parent, Artifact child,
                                  File targetPath) throws LODependencyException;

    public void resolveDependency(Artifact parent, Artifact child, List<Exclusion> exclusionList,
                                  String targetPath) throws LODependencyException;

    public void resolveDependency(Artifact parent, Artifact child, List<Exclusion> exclusionList,
                                  List<Duplication> duplicationList, String targetPath) throws LODependencyException;

    public void resolveDependency(Artifact parent, Artifact child, List<Exclusion> exclusionList,
                                  File targetPath) throws LODependencyException;

    public void resolveDependency(Artifact parent, Artifact child, List<Exclusion> exclusionList,
                                  List<Duplication> duplicationList, File targetPath) throws LODependencyException;

    /**
     * The single-artifact forms take a pom artifact instead of a parent and child pair.
     */
    public void resolveDependency(Artifact pom, String targetPath) throws LODependencyException;

    public void resolveDependency(Artifact pom, File targetPath) throws LODependencyException;

    /**
     * Returns the dependencies of the pom artifact as a list; no target path is taken.
     */
    public List<Dependency> getAllDependenies(Artifact pom) throws LODependencyException;

    /**
     * Reads the pom file at the given path and resolves it into an Artifact.
     */
    public Artifact resolve(String pomURL) throws LODependencyException;

}
