/*
 * Resolves a Maven-style dependency graph from POM files and fetches the resulting jars, first
 * into a local repository under rootDir and then into a caller's cache directory. POMs, jars and
 * metadata are read locally or downloaded over HTTP from the configured repositories in index
 * order; each download is checked against its .sha1 file and guarded by a lock file in its
 * directory. build loads the parent chain and merges properties, the default profile and managed
 * dependencies into an effective artifact, and the recursive resolve walks compile-scope,
 * non-optional, non-excluded dependencies depth-first, using a stack to skip cycles.
 * getAllDependenies then flattens the resolved tree breadth-first, and jar downloads and copies
 * run on a thread pool that is awaited through a count-down latch with a timeout. The HTTP client
 * and the pool are created in startInternal and released in stopInternal, so fetching and parallel
 * work need a started instance.
 */
package cn.talreren.dependency.maven.manager;

import cn.talreren.dependency.Artifact;
import cn.talreren.dependency.DependAttrs;
import cn.talreren.dependency.Dependency;
import cn.talreren.dependency.Duplication;
import cn.talreren.dependency.Exclusion;
import cn.talreren.dependency.concurrent.CountDownLatchResult;
import cn.talreren.dependency.concurrent.NamePrefixedThreadFactory;
import cn.talreren.dependency.exception.ChecksumException;
import cn.talreren.dependency.exception.DependencyLifecycleException;
import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.exception.LODependencyNotSupportException;
import cn.talreren.dependency.lifecycle.LifecycleBase;
import cn.talreren.dependency.manager.DependencyManager;
import cn.talreren.dependency.manager.connector.Connector;
import cn.talreren.dependency.manager.connector.HttpConnector;
import cn.talreren.dependency.manager.connector.obversor.ChecksumObversor;
import cn.talreren.dependency.maven.DependencyStack;
import cn.talreren.dependency.maven.DistributionManagement;
import cn.talreren.dependency.maven.MavenArtifact;
import cn.talreren.dependency.maven.MavenDependency;
import cn.talreren.dependency.maven.MavenKeyConstant;
import cn.talreren.dependency.maven.MavenProfile;
import cn.talreren.dependency.maven.MavenRepository;
import cn.talreren.dependency.maven.Metadata;
import cn.talreren.dependency.maven.Relocation;
import cn.talreren.dependency.maven.reader.MavenXpp3Reader;
import cn.talreren.dependency.maven.reader.MetadataXpp3Reader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.codehaus.plexus.util.ReaderFactory;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lifecycle-managed DependencyManager. The constructor reads all configuration; startInternal
 * builds the shared HTTP client and executor from it; stopInternal closes them and clears most
 * fields, including the attrs that startInternal reads.
 */
public class MavenDependencyManager extends LifecycleBase implements DependencyManager 
{
	
	private static Logger logger = LoggerFactory.getLogger(MavenDependencyManager.class);
	
	/**
	 * Matches keys such as "repo.1.repo.url": "repo", a dot, exactly one digit, a dot, then any
	 * run of word characters, dots or '|'. Because the index is a single digit, at most ten
	 * repositories (indexes 0 to 9) can be configured.
	 */
	public static final String REPO_PROP_PATTERN = "^repo\\.\\d\\.[\\w|\\.]*$";
	
	/**
	 * Age in milliseconds after which an existing lock file is treated as abandoned and deleted.
	 */
	private int lockTimeout = 60000;
	
	/**
	 * Pause in milliseconds between checks while another caller holds the lock.
	 */
	private int lockCheckinterval = 3000;
	
	/**
	 * Number of polls before giving up: 60000 / 3000 = 20. It is computed once, when the instance
	 * is created, from the two initial values above.
	 */
	private int checkTimes = lockTimeout / lockCheckinterval;
	
	private String rootDir;
	
	/**
	 * When true, files named with the base version (and maven-metadata-local.xml) under rootDir
	 * are tried before the remote-named files and the repositories.
	 */
	private boolean localMetaEnabled;
	
	/**
	 * Default of 10240; replaced in the constructor by the configured value and used as the size
	 * of every char and byte buffer here and of the HttpConnector's buffer.
	 */
	private int bufferSize = 1024 * 10;
	
	/**
	 * Keyed by the one-digit index string taken from each repo property name; an entry is created
	 * on the first property seen for that index and then filled in field by field.
	 */
	private Map<String, MavenRepository> repositories;
	
	/**
	 * Shared by every download; it is null until startInternal runs and again after stopInternal.
	 */
	private CloseableHttpClient httpClient;
	
	/**
	 * Timeout defaults are kept as strings because they serve as fallback values for attrs.getAttr
	 * and are parsed when the client is built; all are milliseconds.
	 */
	private String defaultSoTimeout = String.valueOf(30000);
	
	private String defaultConnectTimeout = String.valueOf(30000);
	
	/**
	 * Default upper bound on pooled HTTP connections across all routes.
	 */
	private String defaulMaxTotal = String.valueOf(5);
	
	private PlaceholderResolver placeholderResolver;
	
	private VersionResolver versionResolver;
	
	private DependAttrs attrs;
	
	/**
	 * Runs jar downloads and copies; created in startInternal.
	 */
	private ExecutorService innerExecutors;
	
	private String defaultCoreSize = String.valueOf(3);
	
	private String defaultMaxPoolSize = String.valueOf(5);
	
	/**
	 * A queue size of 0 selects a SynchronousQueue in startInternal, so tasks are never buffered.
	 */
	private String defaultQueueSize = String.valueOf(0);
	
	private String defaultKeepAliveTime = String.valueOf(60000);
	
	private String executorsName = "mavenDependManagerDownload_";
	
	/**
	 * Ten minutes, 600000 ms, as the default time to wait for all parallel downloads or copies.
	 */
	private String defaultCountDownLatchWaitTime = String.valueOf(1000 * 60 * 10);
	
	private long countDownLatchWaitTime;
	
	/**
	 * Reads configuration in a fixed order: the root directory and local-metadata flag, the buffer
	 * size, every repo.* property, and the latch wait time. Only a missing root directory is
	 * reported as DependencyLifecycleException; a non-numeric buffer or wait value surfaces as
	 * NumberFormatException.
	 */
	public MavenDependencyManager(DependAttrs attrs) throws DependencyLifecycleException
	{
		this.rootDir = attrs.getAttr(DependAttrs.DEPENDENCY_MANAGER_ROOT);
		String localMetaEnabledString = attrs.getAttr(DependAttrs.DEPENDENCY_MANAGER_LOCALMETA_ENABLED);
		if(localMetaEnabledString != null){
			// The Boolean(String) constructor yields true only for "true" in any letter case;
			// every other text gives false.
			this.localMetaEnabled = new Boolean(localMetaEnabledString);
		}
		if(this.rootDir == null){
			throw new DependencyLifecycleException("dependency.manager.root is null");
		}
		String bufferString = attrs.getAttr(DependAttrs.DEPENDENCY_DOWNLOAD_BUFFER,String.valueOf(this.bufferSize));
		this.bufferSize = Integer.parseInt(bufferString);
		this.placeholderResolver = new PlaceholderResolver();
		this.versionResolver = new VersionResolver();
		this.repositories = new HashMap<String,MavenRepository>();
		Properties props = attrs.getProps();
		// propertyNames also enumerates keys from the Properties' defaults, so repository settings
		// placed there are picked up too.
		Enumeration<String> propNames = (Enumeration<String>)props.propertyNames();
		while(propNames.hasMoreElements())
		{
			String propName = propNames.nextElement();
			String value = props.getProperty(propName);
			if(isRepoProp(propName)){
				parseRepoProp(propName,value);
			}
		}
		this.countDownLatchWaitTime = Long.valueOf(attrs.getAttr(DependAttrs.LATCH_WAITTIME,this.defaultCountDownLatchWaitTime));
		this.attrs = attrs;
	}
	
	/**
	 * Splits a matched key into its index and field. Trace for "repo.1.repo.url": removing "repo."
	 * leaves "1.repo.url", the index is "1", substring(2) leaves "repo.url", so the value becomes
	 * the url of repository "1". A suffix that matches none of the three fields still leaves an
	 * empty repository entry for that index.
	 */
	private void parseRepoProp(String name,String value) 
	{	
		String subName = name.substring("repo".length() + 1);
		String repoIndex = subName.substring(0, 1);
		MavenRepository repository = this.repositories.get(repoIndex);
		if(repository == null){
			repository = new MavenRepository();
			this.repositories.put(repoIndex, repository);
		}
		subName = subName.substring(2);
		// startsWith means a longer key such as "repo.url.x" also sets the url.
		if(subName.startsWith("repo.url")){
			repository.setUrl(value);
		}
		else if(subName.startsWith("repo.id")){
			repository.setId(value);
		}
		else if(subName.startsWith("repo.name")){
			repository.setName(value);
		}
	}

	private boolean isRepoProp(String name) 
	{
		return Pattern.matches(REPO_PROP_PATTERN, name);
	}
	
	/**
	 * Seeds the walk with the resolved entries of the declared list first and then those of the
	 * map, so for a rawId present in both, the list entry is the one kept. The result comes from a
	 * HashMap, so its order is unspecified; an artifact whose direct dependencies were all
	 * filtered out gives an empty list.
	 */
	public List<MavenDependency> getAllDependenies(MavenArtifact artifact)
	{
		Map<String,MavenDependency> resultDependencyMap = new HashMap<String,MavenDependency>();
		Map<String,MavenDependency> dependencyMap = artifact.getDependencyMap();
		List<MavenDependency> dependencyList = artifact.getDependencyList();
		List<MavenDependency> nodeList = new ArrayList<MavenDependency>();
		for(MavenDependency dependency : dependencyList)
		{
			if(dependency.getArtifact().isResolved()){
				nodeList.add(dependency);
			}
		}
		Set<String> keySet = dependencyMap.keySet();
		for(String key : keySet)
		{
			if(dependencyMap.get(key).getArtifact().isResolved()){
				nodeList.add(dependencyMap.get(key));
			}
		}
		traversDependency(resultDependencyMap,nodeList);
		List<MavenDependency> dependencies = new ArrayList<MavenDependency>(resultDependencyMap.values());
		return dependencies;
	}
	
	/**
	 * Breadth-first walk by layer: the first dependency seen for a rawId is kept, so a shallower
	 * declaration beats a deeper one and, within a layer, the earlier one wins. Only a newly added
	 * node's children are queued, which also ends the walk on cycles; recursion depth equals the
	 * number of layers.
	 */
	private void traversDependency(Map<String,MavenDependency> resultDependendyMap,List<MavenDependency> nodeList)
	{
		List<MavenDependency> nextLayerNodeList = new ArrayList<MavenDependency>();
		for(MavenDependency dependency : nodeList)
		{
			// Unresolved nodes, such as test, provided or excluded dependencies that the recursive
			// resolve returned from early, are skipped with their whole subtree.
			if(dependency.getArtifact().isResolved()){
				String rawId = dependency.getArtifact().getRawId();
				if(!resultDependendyMap.containsKey(rawId)){
					resultDependendyMap.put(rawId, dependency);
					nextLayerNodeList.addAll(dependency.getArtifact().getDependencyList());
				}
			}
		}
		if(nextLayerNodeList.size() > 0){
			traversDependency(resultDependendyMap,nextLayerNodeList);
		}
	}

	/**
	 * Only group, artifact and version are copied, so a classifier or other fields of the given
	 * artifact take no part in resolution.
	 */
	public Artifact resolve(Artifact artifact) throws LODependencyException 
	{
		MavenArtifact mavenArtifact = new MavenArtifact();
		mavenArtifact.setGroupId(artifact.getGroupId());
		mavenArtifact.setArtifactId(artifact.getArtifactId());
		mavenArtifact.setVersion(artifact.getVersion());
		return resolve(mavenArtifact);
	}

	/**
	 * Pins the version, fetches and parses the POM, builds the effective model, resolves each
	 * direct dependency, and then downloads every flattened dependency's jar in parallel, failing
	 * if any download fails or the wait times out.
	 */
	public Artifact resolve(MavenArtifact artifact) throws LODependencyException 
	{		
		String version = this.resovleVersion(artifact,null);
		artifact.setVersion(version);
		String pomURL = this.getPom(artifact);
		File file = new File(pomURL);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			MavenXpp3Reader reader = new MavenXpp3Reader();
			// The artifact is replaced by the freshly parsed POM; the resolved version only chose
			// which POM file to read.
			artifact = reader.read(is, false);
			artifact = this.build(artifact);
			ArtifactDependencyManager artifactDependencyManager = artifact.getArtifactDependencyManager();
			Map<String, Exclusion> exclusionMap = artifactDependencyManager.getExclusions(); 
			DependencyStack dependencyStack = new DependencyStack(artifact);
			List<MavenDependency> dependencyList = artifact.getDependencyList();
			for(MavenDependency dependency : dependencyList)
			{
				// Only the direct dependencies see this artifact's provided map; the recursive
				// calls pass null for deeper levels.
				this.resolve(dependency,dependencyStack,artifactDependencyManager,exclusionMap,artifact.getProvidedDependencyMap());
			}
			artifact.setResolved(true);
			
			
			List<MavenDependency> dependencies = getAllDependenies(artifact);
			CountDownLatchResult totalLatch = new CountDownLatchResult(dependencies.size());
			for(MavenDependency dependency : dependencies)
			{
				// Each call submits one task that counts the latch down; with CallerRunsPolicy a
				// saturated pool runs the task on this thread instead.
				getDependency(dependency,totalLatch);
			}
			
			// A false result means not every task had counted down within countDownLatchWaitTime.
			boolean isFinish = totalLatch.await(this.countDownLatchWaitTime, TimeUnit.MILLISECONDS);
			if(!isFinish)
			{
				int exceptionSize = totalLatch.getExceptionList().size();
				if(exceptionSize == 0){
					throw new LODependencyException("get dependencies timeout, no exceptions");
				}
				LODependencyException e = totalLatch.getException(0);
				throw new LODependencyException("get dependencies timeout with " + exceptionSize + " exceptions, this only contain first exception, see thread logs for other exceptions", e);
			}
			// Even when every task finished in time, a state other than SUCCESS is treated as
			// failure and reported with the first recorded exception as cause.
			CountDownLatchResult.State latchState = totalLatch.getState();
			if(latchState != CountDownLatchResult.State.SUCCESS)
			{
				int exceptionSize = totalLatch.getExceptionList().size();
				LODependencyException e = totalLatch.getException(0);
				throw new LODependencyException("get dependencies failed with " + exceptionSize + " exceptions, this only contain first exception, see thread logs for other exceptions", e);
			}
			logger.debug("get dependencies success.");
			return artifact;
		}
		catch(Exception e)
		{
			// LODependencyException passes through unchanged so the timeout and failure messages
			// above are not wrapped a second time.
			if(e instanceof LODependencyException){
				throw (LODependencyException)e;
			}
			throw new LODependencyException(e);
		}
		finally
		{
			if(is != null){
				try
				{
					is.close();
				} 
				catch (IOException e) 
				{
					logger.warn(pomURL + " close error",e);
				}
			}
		}
	}
	
	/**
	 * Resolves from a local POM path instead of coordinates. Unlike the coordinate overload, it
	 * walks the dependency map rather than the list, passes no provided map, and downloads the
	 * flattened jars one by one on the calling thread without the executor or latch.
	 */
	@Override
	public Artifact resolve(String pomURL) throws LODependencyException 
	{
		File file = new File(pomURL);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			MavenXpp3Reader reader = new MavenXpp3Reader();
			MavenArtifact artifact = reader.read(is, false);
			artifact = this.build(artifact);
			ArtifactDependencyManager artifactDependencyManager = artifact.getArtifactDependencyManager();
			Map<String, Exclusion> exclusionMap = artifactDependencyManager.getExclusions(); 
			DependencyStack dependencyStack = new DependencyStack(artifact);
			Map<String,MavenDependency> dependencyMap = artifact.getDependencyMap();
			Collection<MavenDependency> values = dependencyMap.values();
			for(MavenDependency dependency : values)
			{
				this.resolve(dependency,dependencyStack,artifactDependencyManager,exclusionMap,null);
			}
			artifact.setResolved(true);
			List<MavenDependency> dependencies = getAllDependenies(artifact);
			for(MavenDependency dependency : dependencies)
			{
				this.getDependency(dependency);
			}
			return artifact;
		}
		catch(Exception e)
		{
			if(e instanceof LODependencyException){
				throw (LODependencyException)e;
			}
			throw new LODependencyException(e);
		}
		finally
		{
			if(is != null){
				try
				{
					is.close();
				} 
				catch (IOException e) 
				{
					logger.warn("pomURL close error",e);
				}
			}
		}
	}
	
	/**
	 * Recursive step for one dependency edge. Dependencies are filtered in this order: a null
	 * scope becomes compile; test, provided, system and runtime scopes, optional dependencies and
	 * exclusion matches return early and stay unresolved. Otherwise the POM for the resolved
	 * version is loaded, a relocation is followed, the artifact is built with a manager derived
	 * from this dependency, and its children are resolved depth-first.
	 */
	public void resolve(MavenDependency dependency,DependencyStack dependencyStack,ArtifactDependencyManager artifactDependencyManager,Map<String, Exclusion> exclusionMap,Map<String, MavenDependency> providedDependencyMap) throws LODependencyException
	{
		MavenArtifact depArtifact = dependency.getArtifact();
		if(dependency.getArtifactId().compareTo("xalan") == 0){
			System.out.println(dependency);
		}
		String scope = dependency.getScope();
		// The default scope is written back so that later stages read compile rather than null.
		if(scope == null){
			scope = Dependency.SCOPE_COMPILE;
			dependency.setScope(scope);
		}
		if(scope.compareTo(Dependency.SCOPE_TEST) == 0){
			return;
		}
		if(scope.compareTo(Dependency.SCOPE_PROVIDED) == 0){
			return;
		}
		if(scope.compareTo(Dependency.SCOPE_SYSTEM) == 0){
			return;
		}
		if(scope.compareTo(Dependency.SCOPE_RUNTIME) == 0){
			return;
		}
		if(dependency.isOptional()){
			return;
		}
		// Four exclusion key forms are tested. For groupId "org.foo" and artifactId "bar", an
		// entry keyed "*.*", "org.foo.*", "*.bar" or the artifact's rawId stops this dependency
		// and its subtree.
		if(exclusionMap != null)
		{
			if(exclusionMap.containsKey("*.*")){
				return;
			}
			if(exclusionMap.containsKey(depArtifact.getGroupId() + ".*")){
				return;
			}
			if(exclusionMap.containsKey("*." + depArtifact.getArtifactId())){
				return;
			}
			if(exclusionMap.containsKey(depArtifact.getRawId())){
				return;
			}
		}
		try
		{
			String version = this.resovleVersion(depArtifact,providedDependencyMap);
			depArtifact.setVersion(version);
			String pomURL = this.getPom(depArtifact);
			// getArtifact returns a new object parsed from the POM, which has no classifier, so
			// the declaring dependency's classifier is saved and restored to keep the jar path
			// correct.
			String orgClassifier = depArtifact.getClassifier();
			depArtifact = this.getArtifact(pomURL);
			depArtifact.setClassifier(orgClassifier);
			DistributionManagement distManagement = depArtifact.getDistributionManagement();
			if(distManagement != null)
			{
				// A relocation replaces all three coordinates; the version is then resolved again
				// and the relocated POM is parsed in place of the original.
				Relocation relocation = distManagement.getRelocation();
				if(relocation != null)
				{
					depArtifact.setArtifactId(relocation.getArtifactId());
					depArtifact.setGroupId(relocation.getGroupId());
					depArtifact.setVersion(relocation.getVersion());
					version = this.resovleVersion(depArtifact,providedDependencyMap);
					depArtifact.setVersion(version);
					pomURL = this.getPom(depArtifact);
					depArtifact = this.getArtifact(pomURL);
				}
			}
			// Forces the resolved version onto the parsed artifact, overriding whatever version
			// the POM itself declares or leaves to its parent.
			depArtifact.setVersion(version);
			// The derived manager supplies the exclusions used for this dependency's children and
			// is the manager that build merges this artifact's dependencies into.
			ArtifactDependencyManager subDependencyManager = artifactDependencyManager.deriveChildManager(dependency);
			depArtifact.setArtifactDependencyManager(subDependencyManager);
			depArtifact = this.build(depArtifact);
			dependency.setArtifact(depArtifact);
			Map<String, Exclusion> subExclusionMap = subDependencyManager.getExclusions();
			List<MavenDependency> subDependencyList = depArtifact.getDependencyList();
			for(MavenDependency subDependency : subDependencyList)
			{
				// find reports a dependency already on the current chain; skipping it breaks
				// cycles. The stack starts with the root and each child is pushed before and
				// popped after its recursive call, so it holds only the current path.
				Dependency circleDependency = dependencyStack.find(subDependency);
				if(circleDependency != null){
					continue;
				}
				dependencyStack.push(subDependency);
				this.resolve(subDependency, dependencyStack, subDependencyManager, subExclusionMap,null);
				dependencyStack.pop();
			}
			// Set only after the whole subtree resolved, so a failure anywhere below leaves this
			// artifact unresolved and the exception propagates.
			depArtifact.setResolved(true);
		}
		catch(Exception e)
		{
			// The id comes from the last artifact assigned to depArtifact, which may be the parsed
			// or relocated one rather than the declared one.
			throw new LODependencyException(depArtifact.getId(),e);
		}
	}
	
	/**
	 * Mutates and returns the given artifact: its full parent chain is loaded first, because
	 * getEffectiveArtifact reads inherited coordinates, properties and dependency maps from it. A
	 * missing manager is created so the merge always has one to write into.
	 */
	public MavenArtifact build(MavenArtifact artifact) throws LODependencyException
	{
		try
		{
			this.collectParent(artifact,true);
			ArtifactDependencyManager artifactDependencyManager = artifact.getArtifactDependencyManager();
			if(artifactDependencyManager == null)
			{
				artifactDependencyManager = new ArtifactDependencyManager();
				artifact.setArtifactDependencyManager(artifactDependencyManager);
			}
			artifact = getEffectiveArtifact(artifact,artifactDependencyManager);
			return artifact;
		}
		catch(Exception e)
		{
			throw new LODependencyException(artifact.getId(),e);
		}
	}
	
	/**
	 * Computes the effective model. Missing coordinates come from the immediate parent; then the
	 * chain is walked upward, and at each level the parent's maps and properties are copied and
	 * overlaid with what was collected so far, so the nearest declaration wins. Example: child
	 * property v=2 and parent v=1 give 2.
	 */
	private MavenArtifact getEffectiveArtifact(MavenArtifact artifact,ArtifactDependencyManager artifactDependencyManager)
	{		
		if(artifact.getArtifactId() == null){
			artifact.setArtifactId(artifact.getParent().getArtifactId());
		}
		if(artifact.getGroupId() == null){
			artifact.setGroupId(artifact.getParent().getGroupId());
		}
		if(artifact.getVersion() == null){
			artifact.setVersion(artifact.getParent().getVersion());
		}
		// A first pass with only the artifact's own properties and coordinates, so dependency keys
		// reflect substituted coordinates before the maps are merged.
		resolvePlaceholder(artifact);
		Map<String,MavenDependency> dependencyMap = new HashMap<String,MavenDependency>(artifact.getDependencyMap());
		Map<String,MavenDependency> managedDependencyMap = new HashMap<String,MavenDependency>(artifact.getManagedDependencyMap());
		Properties props = new Properties();
		props.putAll(artifact.getProps());
		MavenArtifact parent = artifact.getParent();
		while(parent != null)
		{
			resolvePlaceholder(parent);
			Map<String, MavenDependency> tmpDependencyMap = new HashMap<String, MavenDependency>(parent.getDependencyMap());
			Map<String, MavenDependency> tmpManagedDependencyMap = new HashMap<String, MavenDependency>(parent.getManagedDependencyMap());
			Properties tmpProps = new Properties();
			tmpProps.putAll(parent.getProps());
			tmpDependencyMap.putAll(dependencyMap);
			tmpManagedDependencyMap.putAll(managedDependencyMap);
			tmpProps.putAll(props);
			dependencyMap = tmpDependencyMap;
			managedDependencyMap = tmpManagedDependencyMap;
			props = tmpProps;
			parent = parent.getParent();
		}
		// The project coordinate properties are set after the merge, so they override any values
		// inherited from parents.
		props.setProperty(MavenKeyConstant.PROPS_PROJECT_ARTIFACTID,artifact.getArtifactId());
		props.setProperty(MavenKeyConstant.PROPS_PROJECT_GROUPID,artifact.getGroupId());
		props.setProperty(MavenKeyConstant.PROPS_PROJECT_VERSION,artifact.getVersion());
		// Managed entries from this artifact's POM chain take precedence; the manager's managed
		// entries only fill in rawIds that are not present yet.
		managedDependencyMap = unionDependencyMap(managedDependencyMap,artifactDependencyManager.getManagedDependencyMap());
		// Applies managed versions, classifiers, scopes and exclusions directly to the dependency
		// objects.
		dependencyMap = mergeDependencyMap(dependencyMap,managedDependencyMap);
		Map<String,MavenDependency> resultDependencyMap = new HashMap<String,MavenDependency>();
		Set<String> dependencyKeySet = dependencyMap.keySet();
		for(String dependencyKey : dependencyKeySet)
		{
			// A key already present in the manager's dependency map with compile or null scope is
			// dropped from this artifact's result; any other scope keeps the entry from this POM.
			// Example: a compile entry for X in the manager removes X here.
			if(artifactDependencyManager.getDependencyMap().containsKey(dependencyKey)){
				MavenDependency existedDependency = artifactDependencyManager.getDependencyMap().get(dependencyKey);
				String scope = existedDependency.getScope();
				if(scope == null || scope.compareTo(Dependency.SCOPE_COMPILE) == 0){
					continue;
				}else{
					resultDependencyMap.put(dependencyKey,dependencyMap.get(dependencyKey));
				}
			}else{
				resultDependencyMap.put(dependencyKey,dependencyMap.get(dependencyKey));
			}
		}
		// The result list follows the POM's declared dependency order for the rawIds that
		// survived, then appends the remaining entries, inherited or profile ones, in HashMap
		// order.
		List<MavenDependency> resultDependencyList = new ArrayList<MavenDependency>();
		Map<String, MavenDependency> tmpDependencyMap = new HashMap<String, MavenDependency>(resultDependencyMap);
		for(MavenDependency dependency : artifact.getDependencyList())
		{
			String rawId = dependency.getArtifact().getRawId();
			if(resultDependencyMap.containsKey(rawId)){
				resultDependencyList.add(resultDependencyMap.get(rawId));
				tmpDependencyMap.remove(rawId);
			}
		}
		resultDependencyList.addAll(tmpDependencyMap.values());
		// The manager and the artifact are given the same map instances, so later changes made
		// through one are visible through the other.
		artifactDependencyManager.setDependencyMap(resultDependencyMap);
		artifactDependencyManager.setManagedDependencyMap(managedDependencyMap);
		artifact.setProps(props);
		artifact.setDependencyMap(resultDependencyMap);
		artifact.setDependencyList(resultDependencyList);
		artifact.setManagedDependencyMap(managedDependencyMap);
		artifact.setArtifactDependencyManager(artifactDependencyManager);
		// A second placeholder pass, now with inherited properties available, which also rekeys
		// both maps by the substituted rawIds.
		resolvePlaceholder(artifact);
		return artifact;
	}
	
	/**
	 * Uses a copy of the properties so that the added project coordinates never reach the
	 * artifact's own properties. All three coordinates must be non-null here, since
	 * Properties.setProperty rejects null values.
	 */
	private void resolvePlaceholder(MavenArtifact artifact)
	{
		Properties props = new Properties();
		props.putAll(artifact.getProps());
		props.setProperty(MavenKeyConstant.PROPS_PROJECT_ARTIFACTID,artifact.getArtifactId());
		props.setProperty(MavenKeyConstant.PROPS_PROJECT_GROUPID,artifact.getGroupId());
		props.setProperty(MavenKeyConstant.PROPS_PROJECT_VERSION,artifact.getVersion());
		this.resolvePlaceholder(artifact.getDependencyMap(),props);
		this.resolvePlaceholder(artifact.getManagedDependencyMap(),props);
	}
	
	/**
	 * Substitutes placeholders in each dependency's coordinates in place and rekeys by the
	 * resulting rawId. Two entries that end up with the same rawId collapse into one, the later in
	 * iteration order winning; clear and putAll keep the caller's map instance.
	 */
	private void resolvePlaceholder(Map<String,MavenDependency> dependencyMap,Properties props)
	{
		Map<String,MavenDependency> tmpDependencyMap = new HashMap<String,MavenDependency>();
		for(MavenDependency dependency : dependencyMap.values())
		{
			String artifactId = dependency.getArtifactId();
			String groupId = dependency.getGroupId();
			String version = dependency.getVersion();
			artifactId = this.placeholderResolver.resolvePlaceholder(artifactId,props);
			groupId = this.placeholderResolver.resolvePlaceholder(groupId,props);
			version = this.placeholderResolver.resolvePlaceholder(version, props);
			dependency.setArtifactId(artifactId);
			dependency.setGroupId(groupId);
			dependency.setVersion(version);
			tmpDependencyMap.put(dependency.getArtifact().getRawId(), dependency);
		}
		dependencyMap.clear();
		dependencyMap.putAll(tmpDependencyMap);
	}
	
	/**
	 * Returns a new map and treats a null input as empty; for a rawId present in both inputs, the
	 * entry from the first map is kept.
	 */
	private Map<String,MavenDependency> unionDependencyMap(Map<String,MavenDependency> orgDependencyMap,Map<String,MavenDependency> addDependencyMap)
	{
		Map<String,MavenDependency> resultDependencyMap = new HashMap<String,MavenDependency>();
		if(orgDependencyMap != null){
			resultDependencyMap.putAll(orgDependencyMap);
		}
		if(addDependencyMap != null){
			for(MavenDependency dependency : addDependencyMap.values())
			{
				String rawId = dependency.getArtifact().getRawId();
				MavenDependency existedDependency = resultDependencyMap.get(rawId);
				if(existedDependency == null){
					resultDependencyMap.put(rawId, dependency);
				}
			}
		}
		return resultDependencyMap;
	}
	
	/**
	 * A non-null managed version always replaces the dependency's version, while classifier, scope
	 * and exclusions are filled only when the dependency lacks them. Example: declared 1.0 with
	 * managed 2.0 becomes 2.0. Exclusions are copied into a new HashMap so the managed entry's map
	 * is not shared. A null managed map leaves everything unchanged.
	 */
	private Map<String,MavenDependency> mergeDependencyMap(Map<String,MavenDependency> dependencyMap,Map<String,MavenDependency> managedDependencyMap)
	{
		if(managedDependencyMap != null){
			Collection<MavenDependency> values = dependencyMap.values();
			for(Dependency dependency : values)
			{
				String rawId = dependency.getArtifact().getRawId();
				Dependency managedDependency = managedDependencyMap.get(rawId);
				if(managedDependency != null){
					if(managedDependency.getVersion() != null){
						dependency.setVersion(managedDependency.getVersion());
					}
					if(dependency.getClassifier() == null){
						dependency.setClassifier(managedDependency.getClassifier());
					}
					if(dependency.getScope() == null){
						dependency.setScope(managedDependency.getScope());
					}
					if(dependency.getExclusions() == null
							&& managedDependency.getExclusions() != null){
						Map<String, Exclusion> exclusions = new HashMap<String,Exclusion>(managedDependency.getExclusions());
						dependency.setExclusions(exclusions);
					}
				}
			}
		}
		return dependencyMap;
	}
	
	/**
	 * Replaces the stub parent declared in the POM with the parsed parent POM; recursive continues
	 * up the chain until a POM has no parent. The POM is fetched for the resolved version, but the
	 * declared artifactId, groupId and version are put back onto the parsed parent afterwards.
	 */
	public void collectParent(MavenArtifact artifact,boolean recursive) throws LODependencyException
	{
		MavenArtifact parent = artifact.getParent();
		if(parent == null){
			return;
		}
		String artifactId = parent.getArtifactId();
		String groupId = parent.getGroupId();
		String version = parent.getVersion();
		if(recursive)
		{	
			String resolvedVersion;
			try
			{
				resolvedVersion = this.resovleVersion(parent,null);
				parent.setVersion(resolvedVersion);
				String pomURL = this.getPom(parent);
				parent = getArtifact(pomURL);
				parent.setArtifactId(artifactId);
				parent.setGroupId(groupId);
				parent.setVersion(version);
				artifact.setParent(parent);
				collectParent(parent,true);
			}
			catch (Exception e) 
			{
				throw new LODependencyException(parent.getId(),e);
			}
		}
		else
		{
			String resolvedVersion;
			try
			{
				resolvedVersion = this.resovleVersion(parent,null);
				parent.setVersion(resolvedVersion);
				String pomURL = this.getPom(parent);
				parent = getArtifact(pomURL);
				parent.setArtifactId(artifactId);
				parent.setGroupId(groupId);
				parent.setVersion(version);
				artifact.setParent(parent);
			}
			catch (Exception e) 
			{
				throw new LODependencyException(parent.getId(),e);
			}
			
		}
	}
	
	/**
	 * Parses the POM file at the given path and folds in its default profile's dependencies; every
	 * failure is wrapped in LODependencyException.
	 */
	public MavenArtifact getArtifact(String pomURL) throws LODependencyException
	{
		File file = new File(pomURL);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			MavenXpp3Reader reader = new MavenXpp3Reader();
			MavenArtifact artifact = reader.read(is,false);
			this.mergeDefauteProfileDependencies(artifact);
			return artifact;
		}
		catch(Exception e)
		{
			throw new LODependencyException("pomURL read failed",e);
		}
		finally
		{
			if(is != null){
				try
				{
					is.close();
				} 
				catch (IOException e) 
				{
					logger.warn(pomURL + "close error",e);
				}
			}
		}
	}
	
	/**
	 * Takes the first profile whose id equals MavenProfile.DEFAULT_ID and copies its dependencies
	 * into the artifact's own map, replacing entries with the same rawId; the map is changed in
	 * place.
	 */
	private MavenArtifact mergeDefauteProfileDependencies(MavenArtifact artifact)
	{
		Map<String, MavenDependency> sourceDependencyMap = artifact.getDependencyMap();
		List<MavenProfile> profileList = artifact.getProfiles();
		MavenProfile defaultProfile = null;
		for(MavenProfile profile : profileList)
		{
			if(profile.getId().compareTo(MavenProfile.DEFAULT_ID) == 0){
				defaultProfile = profile;
				break;
			}
		}
		if(defaultProfile != null)
		{
			Map<String,MavenDependency> profileDependencyMap = defaultProfile.getDependencyMap();
			Set<String> profileKeySet = profileDependencyMap.keySet();
			for(String rawId : profileKeySet)
			{
				sourceDependencyMap.put(rawId, profileDependencyMap.get(rawId));
			}
		}
		return artifact;
	}
	
	/**
	 * Directory uses the base version, file name uses the base version when local and the concrete
	 * version otherwise. Example: group "org.foo", artifact "bar", version "1.0" gives
	 * "org/foo/bar/1.0/bar-1.0.pom".
	 */
	private String getRelativePomURL(MavenArtifact artifact,boolean local)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getGroupId().replace('.','/')).append('/');
		path.append(artifact.getArtifactId()).append('/');
		path.append(artifact.getBaseVersion()).append('/');
		path.append(artifact.getArtifactId()).append('-');
		if(local){
			path.append(artifact.getBaseVersion());
		}else{
			path.append(artifact.getVersion());
		}
		path.append('.').append("pom");
		return path.toString();
	}
	
	/**
	 * Only the directory part of the POM and jar paths, ending with a slash.
	 */
	private String getRelativePath(MavenArtifact artifact)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getGroupId().replace('.','/')).append('/');
		path.append(artifact.getArtifactId()).append('/');
		path.append(artifact.getBaseVersion()).append('/');
		return path.toString();
	}
	
	/**
	 * File-name part of getRelativePomURL, with the same local and remote version choice.
	 */
	private String getPomName(MavenArtifact artifact,boolean local)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getArtifactId()).append('-');
		if(local){
			path.append(artifact.getBaseVersion());
		}else{
			path.append(artifact.getVersion());
		}
		path.append('.').append("pom");
		return path.toString();
	}
	
	/**
	 * Downloads url into localPath/fileName while a SHA-1 observer digests the bytes, then fetches
	 * url + ".sha1" and compares its first line with that digest, ignoring letter case. The whole
	 * first line must equal the hex digest; an empty file or any extra text counts as a mismatch,
	 * which deletes both files and throws ChecksumException.
	 */
	private void getFromNet(String url,String localPath,String fileName) throws LODependencyException
	{
		Connector connector = new HttpConnector(this.httpClient,this.bufferSize);
		ChecksumObversor sha1ChecksumObverser = new ChecksumObversor("SHA-1");
		connector.addListener(sha1ChecksumObverser);
		File targetFile = new File(localPath,fileName);
		connector.get(url,targetFile);
		// Taken before reset, while it still reflects the downloaded file and not the .sha1
		// download that reuses the connector.
		String expectedChecksum = sha1ChecksumObverser.getChecksum();
		String checksumURL = url + ".sha1";
		connector.reset();
		File checksumTargetFile = new File(localPath,fileName + ".sha1");
		// Any earlier checksum file is removed before the fresh one is fetched.
		if(checksumTargetFile.exists()){
			checksumTargetFile.delete();
		}
		connector.get(checksumURL, checksumTargetFile);
		FileReader fr = null;
		BufferedReader br = null;
		try
		{
			fr = new FileReader(checksumTargetFile);
			br = new BufferedReader(fr);
			String actualCHecksum = br.readLine();
			if(!expectedChecksum.equalsIgnoreCase(actualCHecksum)){
				checksumTargetFile.delete();
				targetFile.delete();
				throw new ChecksumException("checksum " + expectedChecksum + " is not equal to expect checksum " + actualCHecksum);
			}
		}
		catch (FileNotFoundException e) 
		{
			throw new LODependencyException(e);
		}
		catch (IOException e)
		{
			throw new LODependencyException(e);
		}
		finally
		{
			if(br != null){
				try 
				{
					br.close();
				} 
				catch (IOException e) 
				{
					logger.warn("!!" + checksumTargetFile.getName() + " close error!!",e);
				}
			}
			if(fr != null){
				try 
				{
					fr.close();
				} 
				catch (IOException e) 
				{
					logger.warn("!!" + checksumTargetFile.getName() + " close error!!",e);
				}
			}
		}
	}
	
	private void getFromRepos(String relativeURL,String localPath,String fileName) throws LODependencyException
	{
		// a lock file in the target directory keeps concurrent downloads of the same artifact apart
		String lockFileName = "lodep.lock";
		// lodep.lock is created in the artifact's version directory, so one lock covers the POM
		// and the jar of that version.
		File lockFile = new File(localPath,lockFileName);
		File filePath = new File(localPath);
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		Exception exception = null;
		boolean lockFlag = false;
		try 
		{
			// createNewFile is atomic: exactly one caller gets true for an absent lock file and
			// becomes its owner.
			lockFlag = lockFile.createNewFile();
			if(lockFlag)
			{
				// Removes any leftover target before downloading; rootDir plus relativeURL is the
				// same file as localPath/fileName for the callers here.
				deleteFromLocal(relativeURL);
				this.doGetFromRepos(relativeURL,localPath,fileName);
			}
			else
			{
				logger.debug(localPath + " locked");
				DateTime lockFileTime = new DateTime(lockFile.lastModified());
				DateTime currentTime = new DateTime();
				// True while the lock is younger than lockTimeout, that is, now minus 60 s is not
				// after the lock's modification time.
				if(currentTime.minusMillis(this.lockTimeout).compareTo(lockFileTime) <= 0)
				{
					// If the lock stays fresh through all checkTimes polls, the wait fails.
					for(int i = 0;i < this.checkTimes;i++)
					{
						logger.debug("waitting lock release");
						Thread.sleep(this.lockCheckinterval);
						if(!lockFile.exists())
						{
							logger.debug("lock released.");
							// Once the lock is gone, the call starts over and, after taking the
							// lock itself, downloads the file again rather than reusing the other
							// caller's result.
							this.getFromRepos(relativeURL,localPath,fileName);
							return;
						}	
						lockFileTime = new DateTime(lockFile.lastModified());
						currentTime = new DateTime();
						if(currentTime.minusMillis(this.lockTimeout).compareTo(lockFileTime) > 0)
						{
							logger.debug(localPath + " lock timeout, release the previouse lock.");
							lockFile.delete();
							this.getFromRepos(relativeURL,localPath,fileName);
							return;
						}
					}
					throw new LODependencyException(localPath + " is still locked after " + this.checkTimes + " checks");
				}
				else
				{
					// A lock older than lockTimeout at the first check is deleted at once and the
					// call starts over.
					logger.debug(localPath + " lock timeout, release the previouse lock.");
					lockFile.delete();
					this.getFromRepos(relativeURL,localPath,fileName);
				}
			}
		} 
		catch (Exception e) 
		{
			// Recorded so that the finally block can tell a failed download from a successful one.
			exception = e;
			if(e instanceof LODependencyException){
				throw (LODependencyException)e;
			}
			throw new LODependencyException(e);
		}
		finally
		{
			// Only the caller that created the lock removes it, on every exit. After its failure the
			// partially written target is also removed, so a later call does not take it for complete.
			if(lockFlag){
				lockFile.delete();
				if(exception != null){
					deleteFromLocal(relativeURL);
				}
			}
		}
	}
	
	/**
	 * Rejects a relative path whose canonical form lies outside the canonical base, for example
	 * "org/../../x.pom". Path.startsWith compares whole name elements, so a sibling such as
	 * "/data-other" does not count as inside "/data". The uncanonicalized File is returned.
	 */
	private File resolveLocalFile(String baseDir,String relativePath) throws LODependencyException
	{
		File file = new File(baseDir,relativePath);
		try
		{
			File base = new File(baseDir,"").getCanonicalFile();
			if(!file.getCanonicalFile().toPath().startsWith(base.toPath())){
				throw new LODependencyException(relativePath + " is outside of " + base.getAbsolutePath());
			}
		}
		catch(IOException e)
		{
			throw new LODependencyException(e);
		}
		return file;
	}
	
	/**
	 * The delete result is ignored; a missing file is no error.
	 */
	private void deleteFromLocal(String relativeURL)
	{
		File targetFile = new File(this.rootDir,relativeURL);
		targetFile.delete();
	}
	
	/**
	 * Tries repositories in sorted key order, "0" before "1", and returns after the first
	 * successful download. With no repositories configured it only logs a warning and returns
	 * without a file or an exception; if every repository fails, one exception lists all the
	 * messages.
	 */
	private void doGetFromRepos(String relativeURL,String localPath,String fileName) throws LODependencyException
	{
		Set<String> keySet = this.repositories.keySet();
		String[] keys = keySet.toArray(new String[keySet.size()]);
		Arrays.sort(keys);
		List<LODependencyException> exceptions = new ArrayList<LODependencyException>();
		for(String key : keys)
		{
			MavenRepository repo = this.repositories.get(key);
			// The configured url is joined to the relative path with no separator, so it must end
			// with a slash.
			String artifactURL = repo.getUrl() + relativeURL;
			try
			{
				this.getFromNet(artifactURL,localPath,fileName);
				return;
			}
			catch (LODependencyException e) 
			{
				exceptions.add(e);
			}
		}
		if(exceptions.size() == 0){
			logger.warn("!!no file retrive from repos,repos setting may missing!!");	
			return;
		}
		StringBuilder sb = new StringBuilder("!!get artifact failed:");
		for(LODependencyException exception : exceptions){
			sb.append("[").append(exception.getMessage()).append("];");
			logger.warn("!!getFromRepos error!!",exception);
		}
		sb.append("!!");
		throw new LODependencyException(sb.toString());
	}
	
	/**
	 * Fetches a text body decoded as UTF-8. A status other than 200 or a missing entity throws;
	 * the content stream and the response are closed on every path.
	 */
	private String getFromNet(String url) throws LODependencyException
	{
		StringBuilder result = new StringBuilder();
		HttpGet httpget = new HttpGet(url);
		CloseableHttpResponse response = null;
		InputStream is = null;
		try
		{
			response = this.httpClient.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();
			
			if(statusCode != HttpStatus.SC_OK){
				throw new LODependencyException("get url:" + url + "failed, resp code is " + statusCode);
			}
			HttpEntity entity = response.getEntity();
			if(entity == null){
				throw new LODependencyException("httpEntity is null");
			}
			is = entity.getContent();
			InputStreamReader reader = new InputStreamReader(is,Charset.forName("UTF-8"));
			char[] buffer = new char[this.bufferSize];
			int ch = 0;
			while((ch = reader.read(buffer)) != -1)
			{
				result.append(buffer,0,ch);
			}
			return result.toString();
		}
		catch(Exception e)
		{
			if(e instanceof LODependencyException){
				throw (LODependencyException)e;
			}
			else{
				throw new LODependencyException(e);
			}
		}
		finally
		{
			if(is != null){
				try
				{
					is.close();
				} 
				catch (IOException e) 
				{
					logger.warn("http content close error",e);
				}
			}
			if(response != null){
				try 
				{
					response.close();
				} 
				catch (IOException e) 
				{
					logger.warn("response close error",e);
				}
			}
		}
	}
	
	/**
	 * Text counterpart of doGetFromRepos with the same repository order: it returns the first
	 * successful body, null when no repositories are configured, or throws with all collected
	 * messages.
	 */
	private String getFromRepos(String relativeURL) throws LODependencyException
	{
		List<LODependencyException> exceptions = new ArrayList<LODependencyException>();
		Set<String> keySet = this.repositories.keySet();
		String[] keys = keySet.toArray(new String[keySet.size()]);
		Arrays.sort(keys);
		for(String key : keys)
		{	
			MavenRepository repo = this.repositories.get(key);
			String artifactURL = repo.getUrl() + relativeURL;
			try
			{
				return this.getFromNet(artifactURL);
			}
			catch (LODependencyException e) 
			{
				exceptions.add(e);
			}
		}
		if(exceptions.size() == 0){
			return null;
		}else{
			StringBuilder sb = new StringBuilder("get artifact failed:");
			for(LODependencyException exception : exceptions){
				sb.append(exception.getMessage()).append(":");
				logger.warn("getFromRepos error",exception);
			}
			throw new LODependencyException(sb.toString());
		}	
	}
	
	/**
	 * Returns the local path of the POM, downloading it when needed. With localMetaEnabled, an
	 * existing base-version POM wins; otherwise the concrete-version file under rootDir is used,
	 * and if it is not a regular file it is deleted and fetched from the repositories under the
	 * directory lock.
	 */
	public String getPom(MavenArtifact artifact) throws LODependencyException
	{
		if(this.localMetaEnabled)
		{
			String localRelativePomURL = getRelativePomURL(artifact,true);
			File localPomFile = resolveLocalFile(this.rootDir,localRelativePomURL);
			if(localPomFile.exists() && localPomFile.isFile()){
				return localPomFile.getAbsolutePath();
			}
			else{
				logger.warn("!!local pom file " + localPomFile.getAbsolutePath() + " not existed,get from remote!!");
			}
		}
		String relativePomURL = getRelativePomURL(artifact,false);
		File pomFile = resolveLocalFile(this.rootDir,relativePomURL);
		if(!pomFile.isFile()){
			// File.delete removes only a missing path, a plain file or an empty directory, and
			// does nothing harmful when the path is absent.
			pomFile.delete();
			String fileName = getPomName(artifact,false);
			String relativePath = getRelativePath(artifact);
			String localPath = resolveLocalFile(this.rootDir,relativePath).getAbsolutePath();
			getFromRepos(relativePomURL,localPath,fileName);
		}
		return pomFile.getAbsolutePath();
	}
	
	/**
	 * Like the POM path, with "-classifier" appended when a classifier is set. Example: "bar" 1.0
	 * with classifier "tests" gives "org/foo/bar/1.0/bar-1.0-tests.jar".
	 */
	public String getRelatvieJarURL(MavenArtifact artifact,boolean local)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getGroupId().replace('.','/')).append('/');
		path.append(artifact.getArtifactId()).append('/');
		path.append(artifact.getBaseVersion()).append('/');
		path.append(artifact.getArtifactId()).append('-');
		if(local){
			path.append(artifact.getBaseVersion());
		}else{
			path.append(artifact.getVersion());
		}
		if(StringUtils.isNotEmpty(artifact.getClassifier())){
			path.append("-");
			path.append(artifact.getClassifier());
		}
		path.append('.').append("jar");
		return path.toString();
	}
	
	/**
	 * File-name part of getRelatvieJarURL, with the same version and classifier rules.
	 */
	public String getJarName(MavenArtifact artifact,boolean local)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getArtifactId()).append('-');
		if(local){
			path.append(artifact.getBaseVersion());
		}else{
			path.append(artifact.getVersion());
		}
		if(StringUtils.isNotEmpty(artifact.getClassifier())){
			path.append("-");
			path.append(artifact.getClassifier());
		}
		path.append('.').append("jar");
		return path.toString();
	}
	
	/**
	 * Submits the download to innerExecutors and returns at once; the outcome reaches the caller
	 * only through latchResult.
	 */
	private void getDependency(final MavenDependency dependency,final CountDownLatchResult latchResult) throws LODependencyException
	{
		this.innerExecutors.submit(new Runnable()
		{
			@Override
			public void run()
			{
				LODependencyException exception = null;
				try
				{
					logger.debug("getting " + dependency);
					getDependency(dependency);
				}
				catch(LODependencyException e)
				{
					exception = e;
				}
				finally
				{
					// The count is always decremented, whether the task succeeded or failed, so
					// await never hangs on a failed task; a failure is recorded first.
					if(exception != null){
						latchResult.addException(exception);
					}
					latchResult.countDown();
					long currentCount = latchResult.getCount();
					int totalCount = latchResult.getTotal();
					if(exception != null)
					{
						logger.warn("get " + dependency + " failed. total:" + totalCount + " remain:" + currentCount,exception);
					}
					else
					{
						logger.debug("get " + dependency + " success. total:" + totalCount + " remain:" + currentCount);
					}
				}
			}
		});
	}
	
	/**
	 * Resolves the version on a copy holding only the coordinates and writes it back to the
	 * dependency's artifact, so the jar path uses the concrete version. An existing local
	 * base-version jar (when enabled) or remote-named jar is returned as is; otherwise the jar is
	 * fetched from the repositories, and its absolute path is returned.
	 */
	private String getDependency(MavenDependency dependency) throws LODependencyException
	{
		MavenArtifact depArtifact = dependency.getArtifact();
		MavenArtifact mavenArtifact = new MavenArtifact();
		mavenArtifact.setGroupId(depArtifact.getGroupId());
		mavenArtifact.setArtifactId(depArtifact.getArtifactId());
		mavenArtifact.setVersion(depArtifact.getVersion());
		String version =  this.resovleVersion(mavenArtifact,null);
		mavenArtifact.setVersion(version);
		depArtifact.setVersion(version);
		if(localMetaEnabled)
		{
			String localRealativeJarURL = getRelatvieJarURL(depArtifact,true);
			File localJarFile = resolveLocalFile(this.rootDir,localRealativeJarURL);
			if(localJarFile.exists() && localJarFile.isFile()){
				return localJarFile.getAbsolutePath();
			}else{
				logger.warn("!!local jar file " + localJarFile.getAbsolutePath() +  " not existed,get from remote!!");
			}
		}
		String realativeJarURL = getRelatvieJarURL(depArtifact,false);
		File jarFile = resolveLocalFile(this.rootDir,realativeJarURL);
		if(!jarFile.isFile()){
			String fileName = getJarName(depArtifact,false);
			String relativePath = getRelativePath(depArtifact);
			String localPath = resolveLocalFile(this.rootDir,relativePath).getAbsolutePath();
			jarFile.delete();
			getFromRepos(realativeJarURL,localPath,fileName);
		}
		return jarFile.getAbsolutePath();
	}
	
	/**
	 * Version-level metadata lives in the base-version directory, for example
	 * "org/foo/bar/1.0/maven-metadata.xml"; the local variant is maven-metadata-local.xml.
	 */
	private String getSnapshotRelativeMetadataURL(MavenArtifact artifact,boolean isLocal)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getGroupId().replace('.','/')).append('/');
		path.append(artifact.getArtifactId()).append('/');
		path.append(artifact.getBaseVersion()).append('/');
		if(isLocal){
			path.append("maven-metadata-local.xml");
		}
		else{
			path.append("maven-metadata.xml");
		}
		return path.toString();
	}
	
	/**
	 * Delegates to the VersionResolver, handing it this manager and the optional provided map;
	 * callers pass null where no provided versions apply.
	 */
	private String resovleVersion(MavenArtifact artifact,Map<String, MavenDependency> providedDependencyMap) throws LODependencyException
	{
		return this.versionResolver.resovleVersion(artifact,this,providedDependencyMap);
	}
	
	/**
	 * Parses a metadata document held in a string: it is re-encoded as UTF-8 bytes and read
	 * through an XmlStreamReader, which picks the character encoding from the bytes and the XML
	 * declaration.
	 */
	public Metadata getMetadata(String metadataString) throws LODependencyException
	{
		InputStream is = null;
		try 
		{
			is = new ByteArrayInputStream(metadataString.getBytes(Charset.forName("UTF-8")));
			XmlStreamReader reader = ReaderFactory.newXmlReader(is);
			MetadataXpp3Reader metadataReader = new MetadataXpp3Reader();
			Metadata metadata = metadataReader.read(reader,true);
			return metadata;
		}
		catch(Exception e)
		{
			if(e instanceof LODependencyException){
				throw (LODependencyException)e;
			}
			throw new LODependencyException(e);
		}
		finally
		{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					logger.warn("metadataString close error",e);
				}
			}
		}
	}
	
	/**
	 * Reads the local metadata when enabled and present, falling back to the repositories on a
	 * read error; the remote path returns null when no repositories are configured.
	 */
	public String getSnapshotMetadata(MavenArtifact artifact) throws LODependencyException
	{
		if(this.localMetaEnabled) 
		{
			String relativeLocalMetadataURL = getSnapshotRelativeMetadataURL(artifact,true);
			File localMetadata = resolveLocalFile(this.rootDir,relativeLocalMetadataURL);
			if(localMetadata.exists() && localMetadata.isFile()){
				StringBuilder result = new StringBuilder();
				BufferedInputStream bis = null;
				try 
				{
					bis = new BufferedInputStream(new FileInputStream(localMetadata));
					InputStreamReader reader = new InputStreamReader(bis,Charset.forName("UTF-8"));
					char[] buffer = new char[this.bufferSize];
					int ch = 0;
					while((ch = reader.read(buffer)) != -1)
					{
						result.append(buffer,0,ch);
					}
					// Returning inside the try still runs the finally block, which closes the
					// stream.
					return result.toString();
				} 
				catch (FileNotFoundException e) 
				{
					logger.warn("!!file " + localMetadata.getAbsolutePath() + " not existed in local,get from remote instead!!",e);
				}
				catch (IOException e)
				{
					logger.warn("!!file " + localMetadata.getAbsolutePath() + " read error,get from remote instead!!",e);
				}
				finally
				{
					if(bis != null){
						try 
						{
							bis.close();
						} 
						catch (IOException e)
						{
							logger.warn("!!file stream close error!!",e);
						}
					}
				}
			}
			else{
				logger.warn("!!file " + localMetadata.getAbsolutePath() + " not existed in local,get from remote instead!!");
			}
		}
		String relativeMetadataURL = getSnapshotRelativeMetadataURL(artifact,false);
		return this.getFromRepos(relativeMetadataURL);
	}
	
	/**
	 * Same local-then-remote lookup as getSnapshotMetadata, but for artifact-level metadata and
	 * without a warning when the local file is absent.
	 */
	public String getVersionMetadata(MavenArtifact artifact) throws LODependencyException
	{
		if(this.localMetaEnabled){
			String relativeLocalMetadataURL = getVersionRelativeMetadataURL(artifact,true);
			File localMetadata = resolveLocalFile(this.rootDir,relativeLocalMetadataURL);
			if(localMetadata.exists() && localMetadata.isFile()){
				StringBuilder result = new StringBuilder();
				BufferedInputStream bis = null;
				try 
				{
					bis = new BufferedInputStream(new FileInputStream(localMetadata));
					InputStreamReader reader = new InputStreamReader(bis,Charset.forName("UTF-8"));
					char[] buffer = new char[this.bufferSize];
					int ch = 0;
					while((ch = reader.read(buffer)) != -1)
					{
						result.append(buffer,0,ch);
					}
					return result.toString();
				}
				catch (FileNotFoundException e) 
				{
					logger.warn("!!file " + localMetadata.getAbsolutePath() + " not existed in local,get from remote instead!!",e);
				} 
				catch (IOException e)
				{
					logger.warn("!!file " + localMetadata.getAbsolutePath() + " read error,get from remote instead!!",e);
				}
				finally
				{
					if(bis != null){
						try 
						{
							bis.close();
						} 
						catch (IOException e) 
						{
							logger.warn("!!file stream close error!!",e);
						}
					}
				}
			}
		}
		String relativeMetadataURL = getVersionRelativeMetadataURL(artifact,false);
		return this.getFromRepos(relativeMetadataURL);
	}
	
	/**
	 * Artifact-level path with no version directory, for example "org/foo/bar/maven-metadata.xml".
	 */
	private String getVersionRelativeMetadataURL(MavenArtifact artifact,boolean isLocal)
	{
		StringBuilder path = new StringBuilder(128);
		path.append(artifact.getGroupId().replace('.','/')).append('/');
		path.append(artifact.getArtifactId()).append('/');
		if(isLocal){
			path.append("maven-metadata-local.xml");
		}
		else{
			path.append("maven-metadata.xml");
		}
		return path.toString();
	}
	
	/**
	 * These overloads all end in the five-argument String variant; File paths are turned into
	 * absolute paths, and null exclusions or duplications mean none.
	 */
	@Override
	public void resolveDependency(Artifact providedArtifact, Artifact artifact,String cachePath) throws LODependencyException
	{
		this.resolveDependency(providedArtifact, artifact, null, null, cachePath);
	}
	
	@Override
	public void resolveDependency(Artifact providedArtifact, Artifact artifact,List<Exclusion> exclusions,String cachePath) throws LODependencyException 
	{
		this.resolveDependency(providedArtifact, artifact, exclusions, null, cachePath);
	}
	
	@Override
	public void resolveDependency(Artifact providedArtifact, Artifact artifact,List<Exclusion> exclusions,File cacheFilePath) throws LODependencyException 
	{
		this.resolveDependency(providedArtifact, artifact, exclusions, null, cacheFilePath.getAbsolutePath());
	}
	
	@Override
	public void resolveDependency(Artifact providedArtifact, Artifact artifact,List<Exclusion> exclusions,List<Duplication> duplications,File cacheFilePath) throws LODependencyException 
	{
		this.resolveDependency(providedArtifact, artifact, exclusions, duplications, cacheFilePath.getAbsolutePath());
	}
	
	/**
	 * Computes the set of dependencies to deliver and copies their jars into cachePath in
	 * parallel.
	 */
	@Override
	public void resolveDependency(Artifact providedArtifact, Artifact artifact,List<Exclusion> exclusions,List<Duplication> duplications,String cachePath) throws LODependencyException 
	{
		Map<String,MavenDependency> needDependencyMap = getDependencies(providedArtifact,artifact,exclusions,duplications,true);
		copyDependencies(needDependencyMap,cachePath);
	}

	/**
	 * resolve already downloads the transitive jars; the artifact's own jar is fetched here on the
	 * calling thread and added under its rawId, replacing a flattened entry with the same rawId.
	 */
	private Map<String,MavenDependency> getDependencies(Artifact artifact,boolean includeSelf) throws LODependencyException
	{
		MavenArtifact mavenArtifact = (MavenArtifact)resolve(artifact);
		List<MavenDependency> dependencies = getAllDependenies(mavenArtifact);
		Map<String,MavenDependency> needDependencyMap = new HashMap<String,MavenDependency>();
		for(MavenDependency dependency : dependencies)
		{
			needDependencyMap.put(dependency.getArtifact().getRawId(), dependency);
		}
		if(includeSelf)
		{
			MavenDependency selfDependency = new MavenDependency();
			selfDependency.setArtifact(mavenArtifact);
			selfDependency.setScope(Dependency.SCOPE_COMPILE);
			this.getDependency(selfDependency);
			needDependencyMap.put(selfDependency.getArtifact().getRawId(), selfDependency);
		}
		return needDependencyMap;
	}
	
	/**
	 * Builds the set to copy for an artifact deployed next to a provided one. Dependencies whose
	 * rawId is in the exclusion list are dropped; those also in the provided tree are left out
	 * unless listed as duplications, in which case the artifact's own version is kept.
	 */
	private Map<String,MavenDependency> getDependencies(Artifact providedArtifact, Artifact artifact,List<Exclusion> exclusions,List<Duplication> duplications,boolean includeSelf) throws LODependencyException
	{
		MavenArtifact mavenProvidedAritfact = (MavenArtifact)resolve(providedArtifact);
		MavenArtifact mavenArtifact = (MavenArtifact)resolve(artifact);
		MavenDependency tmpProvidedDependency = new MavenDependency();
		tmpProvidedDependency.setArtifact(mavenProvidedAritfact);
		// The entry is added after resolve(artifact) has finished, so it is stored on the result
		// but plays no part in that resolution.
		mavenArtifact.getProvidedDependencyMap().put(providedArtifact.getRawId(), tmpProvidedDependency);
		List<MavenDependency> providedDependencies = getAllDependenies(mavenProvidedAritfact);
		List<MavenDependency> dependencies = getAllDependenies(mavenArtifact);
		Map<String,MavenDependency> providedDependencyMap = new HashMap<String,MavenDependency>();
		Map<String,MavenDependency> dependencyMap = new HashMap<String,MavenDependency>();
		for(MavenDependency dependency : providedDependencies)
		{
			providedDependencyMap.put(dependency.getArtifact().getRawId(), dependency);
		}
		for(MavenDependency dependency : dependencies)
		{
			dependencyMap.put(dependency.getArtifact().getRawId(), dependency);
		}
		Map<String,Exclusion> exclusionMap = new HashMap<String,Exclusion>();
		if(exclusions != null)
		{
			for(Exclusion exclusion : exclusions){
				exclusionMap.put(exclusion.getRawId(), exclusion);
			}
		}
		Map<String,Duplication> duplicationMap = new HashMap<String,Duplication>();
		if(duplications != null)
		{
			for(Duplication duplication : duplications)
			{
				// A duplication is kept only when the artifact itself depends on that rawId.
				if(dependencyMap.containsKey(duplication.getRawId())){
					duplicationMap.put(duplication.getRawId(),duplication);
				}
			}
		}
		Map<String,MavenDependency> needDependencyMap = new HashMap<String,MavenDependency>();
		for(MavenDependency dependency : dependencies)
		{
			String rawId = dependency.getArtifact().getRawId();
			if(exclusionMap.containsKey(rawId)){
				//FIXME can't use exclusion.rawId to compare,in case of groupId are  wildcard
				logger.debug("exclude [dependency]" + dependency);
				continue;
			}
			MavenDependency providedDependency = providedDependencyMap.get(rawId);
			if(providedDependency != null)
			{
				// The full ids are compared only to log when the provided version differs; the
				// choice made below does not depend on it.
				if(providedDependency.getArtifact().getId().compareTo(dependency.getArtifact().getId()) != 0){
					logger.debug("[providedDependency]" + providedDependency + " override [dependency]" + dependency);
				}
				if(duplicationMap.containsKey(rawId)){
					logger.debug("[add duplication [dependency]" + dependency);
					needDependencyMap.put(rawId,dependency);
				}
				continue;
			}
			needDependencyMap.put(rawId, dependency);
		}
		// Reached only for duplications skipped above, that is, excluded ones. Example: X
		// excluded, listed as a duplication and present in the provided tree results in the
		// provided X being copied.
		for(Duplication duplication : duplicationMap.values())
		{
			String rawId = duplication.getRawId();
			if(!needDependencyMap.containsKey(rawId)
				&& providedDependencyMap.containsKey(rawId)){
				logger.debug("[add duplication [dependency]" + providedDependencyMap.get(rawId));
				needDependencyMap.put(rawId, providedDependencyMap.get(rawId));
			}
		}
		if(includeSelf)
		{
			MavenDependency selfDependency = new MavenDependency();
			selfDependency.setArtifact(mavenArtifact);
			selfDependency.setScope(Dependency.SCOPE_COMPILE);
			this.getDependency(selfDependency);
			needDependencyMap.put(selfDependency.getArtifact().getRawId(), selfDependency);
		}
		return needDependencyMap;
	}
	
	/**
	 * Picks the source jar: the local base-version jar when enabled and present, otherwise the
	 * concrete-version jar. The copy is always named with the concrete version, overwrites any
	 * existing file, and must stay inside cachePath.
	 */
	private void copyDependency(MavenDependency dependency,String cachePath) throws LODependencyException
	{
		MavenArtifact depArtifact = dependency.getArtifact();
		File sourceFile = null;
		if(this.localMetaEnabled)
		{
			if(depArtifact.getArtifactId().compareTo("lo-core") == 0){
				System.out.println(depArtifact);
			}
			String localRelativeJarURL = this.getRelatvieJarURL(depArtifact,true);
			File localSourceFile = resolveLocalFile(this.rootDir,localRelativeJarURL);
			if(localSourceFile.exists() && localSourceFile.isFile()){
				sourceFile = localSourceFile;
			}
			else{
				logger.warn("!!local file " + localSourceFile.getAbsolutePath() + " not existed, get actual version file!!");
				sourceFile = resolveLocalFile(this.rootDir, this.getRelatvieJarURL(depArtifact,false));
			}
		}
		else{
			sourceFile = resolveLocalFile(this.rootDir, this.getRelatvieJarURL(depArtifact,false));
		}
		if(sourceFile.isFile()){
			String fileName = this.getJarName(depArtifact,false);
			File destDirectory = new File(cachePath);
			if(!destDirectory.exists()){
				destDirectory.mkdirs();
			}
			else if(!destDirectory.isDirectory()){
				// An existing cachePath that is a file rather than a directory is refused.
				throw new LODependencyNotSupportException("only directory supported.cachePath is " + destDirectory.getAbsolutePath());
			}
			File destFile = resolveLocalFile(cachePath,fileName);
			InputStream is = null;
			OutputStream os = null;
			try
			{
				is = new FileInputStream(sourceFile);
				os = new FileOutputStream(destFile);
				byte[] buffer = new byte[this.bufferSize];
				int ch = 0;
				while((ch = is.read(buffer)) != -1)
				{
					os.write(buffer,0,ch);
				}
				os.flush();
			}
			catch(Exception e)
			{
				throw new LODependencyException(e);
			}
			finally
			{
				if(is != null){
					try 
					{
						is.close();
					} 
					catch (IOException e)
					{
						logger.warn(fileName + " close error",e);
					}
				}
				if(os != null){
					try 
					{
						os.close();
					} 
					catch (IOException e)
					{
						logger.warn(fileName + " close error",e);
					}
				}
			}
		}
		else{
			throw new LODependencyException(sourceFile.getAbsolutePath() + "is not a file");
		}
	}
	
	@Override
	public void resolveDependency(Artifact providedArtifact, Artifact artifact,File cacheFilePath) throws LODependencyException
	{
		this.resolveDependency(providedArtifact, artifact, null, cacheFilePath);
	}
	
	@Override
	public void resolveDependency(Artifact artifact,File cacheFilePath) throws LODependencyException
	{
		this.resolveDependency(artifact, cacheFilePath.getAbsolutePath());
	}
	
	/**
	 * One copy task per map entry, awaited and reported exactly like the download step in resolve.
	 * Several tasks may create cachePath at once; the mkdirs call is repeated harmlessly when the
	 * directory already exists.
	 */
	public void copyDependencies(Map<String,MavenDependency> dependencies,final String cachePath) throws LODependencyException
	{
		final CountDownLatchResult latchResult = new CountDownLatchResult(dependencies.size());
		Collection<MavenDependency> values = dependencies.values();
		for(final MavenDependency dependency : values)
		{
			innerExecutors.submit(new Runnable()
			{
				@Override
				public void run()
				{
					LODependencyException exception = null;
					try
					{
						logger.debug("copying " + dependency + " to " + cachePath);
						copyDependency(dependency, cachePath);
					}
					catch(LODependencyException e)
					{
						exception = e;
					}
					finally
					{
						if(exception != null){
							latchResult.addException(exception);
						}
						latchResult.countDown();
						long currentCount = latchResult.getCount();
						int totalCount = latchResult.getTotal();
						if(exception != null)
						{
							logger.warn("copy " + dependency + " to " + cachePath + " failed. total:" + totalCount + " remain:" + currentCount,exception);
						}
						else
						{
							logger.debug("copy " + dependency + " to " + cachePath + "  success. total:" + totalCount + " remain:" + currentCount);
						}
					}
				}
			});
		}
		try
		{
			boolean isFinish = latchResult.await(this.countDownLatchWaitTime, TimeUnit.MILLISECONDS);
			if(!isFinish)
			{
				int exceptionSize = latchResult.getExceptionList().size();
				if(exceptionSize == 0){
					throw new LODependencyException("get dependencies timeout, no exceptions");
				}
				LODependencyException e = latchResult.getException(0);
				throw new LODependencyException("get dependencies timeout with " + exceptionSize + "exceptions, this only contain first exception, see thread logs for other exceptions", e);
			}
			CountDownLatchResult.State latchState = latchResult.getState();
			if(latchState != CountDownLatchResult.State.SUCCESS)
			{
				int exceptionSize = latchResult.getExceptionList().size();
				LODependencyException e = latchResult.getException(0);
				throw new LODependencyException("get dependencies failed with " + exceptionSize + " exceptions, this only contain first exception, see thread logs for other exceptions", e);
			}
			logger.debug("get dependencies success.");
		}
		catch(Exception e)
		{
			if(e instanceof LODependencyException){
				throw (LODependencyException)e;
			}
			throw new LODependencyException(e);
		}
	}

	/**
	 * Variant without a provided artifact: the artifact, its flattened dependencies and its own
	 * jar are all copied.
	 */
	@Override
	public void resolveDependency(Artifact artifact,String cachePath) throws LODependencyException
	{
		Map<String,MavenDependency> dependencies = getDependencies(artifact,true);
		copyDependencies(dependencies,cachePath);
	}

	/**
	 * Resolves, which downloads all jars, then flattens the tree and widens the element type to
	 * Dependency.
	 */
	@Override
	public List<Dependency> getAllDependenies(Artifact artifact)throws LODependencyException 
	{
		MavenArtifact mavenArtifact = (MavenArtifact)this.resolve(artifact);
		List<MavenDependency> mavenDependencies = this.getAllDependenies(mavenArtifact);
		List<Dependency> dependencies = new ArrayList<Dependency>();
		for(MavenDependency mavenDependency : mavenDependencies)
		{
			dependencies.add(mavenDependency);
		}
		return dependencies;
	}
	
	/**
	 * Nothing is prepared here; every resource is created in startInternal.
	 */
	@Override
	protected void initInternal() throws DependencyLifecycleException 
	{
		
	}
	
	/**
	 * Builds the pooled HTTP client and the executor from attrs. The socket timeout is applied
	 * both to the socket config and to requests, and the connect timeout also limits the wait for
	 * a pooled connection. Idle eviction and inactivity validation are set only when configured;
	 * evictExpiredConnections starts a background evictor thread.
	 */
	@Override
	protected void startInternal() throws DependencyLifecycleException 
	{
		SocketConfig.Builder socketConfigBuilder = SocketConfig.custom();
		socketConfigBuilder.setSoTimeout(Integer.valueOf(attrs.getAttr(DependAttrs.HTTP_SO_TIMEOUT, defaultSoTimeout)));
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
		connManager.setMaxTotal(Integer.valueOf(attrs.getAttr(DependAttrs.HTTP_MAXTOTAL, defaulMaxTotal)));
		if(attrs.getAttr(DependAttrs.HTTP_VALIDATE_INACTIVITY_TIME) != null){
			connManager.setValidateAfterInactivity(Integer.valueOf(attrs.getAttr(DependAttrs.HTTP_VALIDATE_INACTIVITY_TIME)));
		}
		connManager.setDefaultSocketConfig(socketConfigBuilder.build());
		RequestConfig.Builder reqConfigBuilder = RequestConfig.custom();
		reqConfigBuilder.setSocketTimeout(Integer.valueOf(attrs.getAttr(DependAttrs.HTTP_SO_TIMEOUT, defaultSoTimeout)));
		reqConfigBuilder.setConnectTimeout(Integer.valueOf(attrs.getAttr(DependAttrs.HTTP_CONNECT_TIMEOUT, defaultConnectTimeout)));
		reqConfigBuilder.setConnectionRequestTimeout(Integer.valueOf(attrs.getAttr(DependAttrs.HTTP_CONNECT_TIMEOUT, defaultConnectTimeout)));
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		if(attrs.getAttr(DependAttrs.HTTP_MAX_IDLETIME) != null){
			httpClientBuilder.evictIdleConnections(Long.valueOf(attrs.getAttr(DependAttrs.HTTP_MAX_IDLETIME)), TimeUnit.MILLISECONDS);
		}
		httpClientBuilder.evictExpiredConnections();
		
		httpClientBuilder.setConnectionManager(connManager);
		httpClientBuilder.setDefaultRequestConfig(reqConfigBuilder.build());
		this.httpClient = httpClientBuilder.build();
		
		int coreSize = Integer.valueOf(this.attrs.getAttr(DependAttrs.POOL_CORESIZE,this.defaultCoreSize));
		int maxPoolSize = Integer.valueOf(this.attrs.getAttr(DependAttrs.POOL_MAXPOOLSIZE, this.defaultMaxPoolSize));
	    long keepAliveTime = Long.valueOf(this.attrs.getAttr(DependAttrs.POOL_KEEPALIVETIME, this.defaultKeepAliveTime));
	    
	    int queueSize = Integer.valueOf(this.attrs.getAttr(DependAttrs.POOL_QUEUE_SIZE,this.defaultQueueSize));
		BlockingQueue<Runnable> queue = null;
		// A positive size bounds the task buffer; otherwise the SynchronousQueue hands each task
		// directly to a thread.
		if(queueSize > 0){
			queue = new ArrayBlockingQueue<Runnable>(queueSize);
		}else{
			queue = new SynchronousQueue<Runnable>();
		}
		// With the defaults (3 core, 5 max, no queue), a sixth concurrent task is rejected by the
		// pool and run by CallerRunsPolicy on the submitting thread. maxPoolSize must be positive
		// and at least coreSize, or ThreadPoolExecutor throws IllegalArgumentException.
		this.innerExecutors = new ThreadPoolExecutor(coreSize,maxPoolSize,keepAliveTime,TimeUnit.MILLISECONDS,queue,new NamePrefixedThreadFactory(this.executorsName),new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	/**
	 * Closes the HTTP client, then shuts the pool down and waits up to 60 s for running tasks; the
	 * result of that wait is not checked, so tasks may still be running afterwards. The fields are
	 * cleared afterwards, including attrs, which startInternal reads.
	 */
	@Override
	protected void stopInternal() throws DependencyLifecycleException 
	{
		if(httpClient != null)
		{
			try 
			{
				httpClient.close();
			} 
			catch (IOException e)
			{
				logger.warn("httpClient close error",e);
			}
		}
		if(this.innerExecutors != null)
		{
			this.innerExecutors.shutdown();
			try 
			{
				this.innerExecutors.awaitTermination(60000, TimeUnit.MILLISECONDS);
			} 
			catch (InterruptedException e)
			{
				logger.warn("executors exited while having running tasks",e);
			}
		}
		this.innerExecutors = null;
		this.httpClient = null;
		this.attrs = null;
		this.localMetaEnabled = false;
		this.repositories = null;
		this.placeholderResolver = null;
		this.versionResolver = null;
	}
	
	/**
	 * Nothing to release here; stopInternal has already cleared the resources.
	 */
	@Override
	protected void destroyInternal() throws DependencyLifecycleException 
	{
		
	}
}
