package com.ibm.amit.actionManager;

import com.ibm.amit.errorHandler.AmitLogger;
import com.ibm.amit.errorHandler.ErrorHandler;
import com.ibm.amit.errorHandler.IAmitLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File class loader.
 *
 * <p> This class loads classes from a list of directories and/or jar files
 * on the file system.  The repositories list of this class loader is
 * initialized with a files from which classes are to be loaded.
 *
 */
public class ActionClassLoader extends ClassLoader{
	  
    /* directories from which classes are loaded */
    private Hashtable mDirectories = new Hashtable();

    /* jar files from which classes are loaded */
    private Hashtable mJarFiles = new Hashtable();

    /* Repository. represents both directories and jar files */
    private String[] mRepositories = new String[0];
    
    private IAmitLogger programLogger = null;
    
    private ErrorHandler errorHandler = null;

    /**
     * Constructs a <code>ActionClassLoader</code> instance with no repositories.
     */
    public ActionClassLoader(AmitLogger logger, ErrorHandler handler) throws ClassNotFoundException {
        // The parent is the loader that loaded this class.
        super(parentLoader());
        programLogger = logger;
        errorHandler = handler;
    }

    /**
     * Constructs a <code>ActionClassLoader</code> instance with repositories
     * whose locations are listed in the specified <code>String</code> array.
     *
     * @param    pRepositories    list of repositories from which classes
     *                            are to be loaded
     */
    public ActionClassLoader(String[] pRepositories, IAmitLogger logger) throws ClassNotFoundException {
        super(parentLoader());
        programLogger = logger;
        errorHandler = new ErrorHandler(null, programLogger);

        for (int i = 0; i < pRepositories.length; i++) {
            String locations = pRepositories[i];
            // Each array element may hold several locations separated by ";". StringTokenizer
            // drops empty tokens between delimiters, but a blank token trims to "" and then fails
            // the existence check.
            StringTokenizer locTokens = new StringTokenizer(locations, ";");
            while (locTokens.hasMoreTokens()) {
                String location = locTokens.nextToken().trim();
                // An invalid location throws IllegalArgumentException, which aborts the
                // constructor.
                this.addRepository(location);
            }
        }
    }

    static Class actionLoaderClass;
    
    /* the class loader which loaded this class becomes the parent */
    private static ClassLoader parentLoader() throws ClassNotFoundException {
    	
    	// The class is cached in a static field. Concurrent first calls may each look it up, but
    	// every call returns the same loader.
    	Class c = actionLoaderClass;
    	if (null == c) {
    		try {
				c = Class.forName("com.ibm.amit.actionManager.ActionClassLoader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    		actionLoaderClass = c;
    	}
		return c.getClassLoader();

    }
       

    
    
    /**
     * Adds a repository to the repository list of this class loader.
     *
     * @param  pRepository           repository location
     *
     * @exception  IllegalArgumentException    if repository location is invalid
     */
    public void addRepository(String pRepository) {
    	addRepository(new File(pRepository));
    	programLogger.log(1, this, "addRepository", pRepository+" added");
    }

    /**
     * Adds a repository to the repository list of this class loader.
     *
     * @param  pRepository           repository location. Note that it might
     *                               be both file or directory
     *
     * @exception  IllegalArgumentException   if specified location is not
     *                                        a valid location
     */
    public void addRepository(File pRepository) {
        String repName = pRepository.getPath();

        // A path that was already added returns silently. The comparison is on the path string, so
        // two spellings of the same location count as two repositories.
        for (int i = 0; i < mRepositories.length; i++) {
            if (repName.equals(mRepositories[i])) {
                return;
            }
        }

        if (!pRepository.exists()) {
            throw new IllegalArgumentException("fileClassLoader.!exists "+
                                                pRepository.getName());
        }

        if (!pRepository.canRead()) {
            throw new IllegalArgumentException("fileClassLoader.!canRead "+
                                                pRepository.getName());
        }

        // The order in mRepositories sets the lookup precedence: the first repository added wins.
        // Each path goes into exactly one of the two maps.
        if (pRepository.isDirectory()) {
            mDirectories.put(pRepository.getPath(), pRepository);
        } else {
            ZipFile jarFile = null;

            try {
                jarFile = new ZipFile(pRepository);

                // Perform a test to see if file is really a jar
                for (Enumeration entries = jarFile.entries();
                     entries.hasMoreElements();
                     ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    InputStream is = jarFile.getInputStream(entry);
                    is.close();
                    break;
                }
                jarFile.close();
            } catch (Throwable t) {
                errorHandler.handleException(t, 4, this,
                		"addRepository", "", "RuntimeException");
                throw new IllegalArgumentException("fileClassLoader.jarFile "+
                                                    pRepository.getName());
            }

            mJarFiles.put(pRepository.getPath(), pRepository);
        }

        // The array is replaced rather than mutated, and getRepositoryNames hands out a clone, so
        // callers cannot reorder the search.
        String[] results = new String[mRepositories.length + 1];

        for (int i = 0; i < mRepositories.length; i++) {
            results[i] = mRepositories[i];
        }

        results[results.length - 1] = pRepository.getPath();
        mRepositories = results;
    }

    /**
     * Returns a cloned array of <code>String</code> holding the 
     * repositories names the loaded classes comes from.
     *
     * @return   <code>String</code> array of repositories names
     */
    public String[] getRepositoryNames() {
        return (String[]) mRepositories.clone();
    }


    @Override
	protected URL findResource(String pName) {
        // Repositories are searched in the order they were added. For each path the directory map
        // is checked before the jar map.
        for (int i = 0; i < mRepositories.length; i++) {
            String repository = mRepositories[i];

            File directory = (File) mDirectories.get(repository);

            if (directory != null) {
                URL theURL = loadResourceFromDirectory(directory,
                        pName);

                if (theURL != null) {
                    return theURL;
                }
            }

            File jarFile = (File) mJarFiles.get(repository);

            if (jarFile != null) {
                URL theURL = loadResourceFromJarFile(jarFile, pName);

                if (theURL != null) {
                    return theURL;
                }
            }
        }

        return null;
    }

    /**
     * Finds the resource with the specified name on the repositories list of
     * this class loader.  This method has no effect if the resource is not
     * found.
     *
     * @param  pName               classname of resource to be found
     *
     * @return <code>Class</code> reference of class with specified name
     *
     * @exception  ClassNotFoundException  unable to load class with specified
     *                                     name from repositories list.
     */
    protected Class findClass(String pName) throws ClassNotFoundException {
        for (int i = 0; i < mRepositories.length; i++) {
            String repository = mRepositories[i];

            File directory = (File) mDirectories.get(repository);

            if (directory != null) {
                Class theClass = loadClassFromDirectory(directory,
                        pName);

                if (theClass != null) {
                    return theClass;
                }
            }

            File jarFile = (File) mJarFiles.get(repository);

            if (jarFile != null) {
                Class theClass = loadClassFromJarFile(jarFile, pName);

                if (theClass != null) {
                    return theClass;
                }
            }
        }

        throw new ClassNotFoundException(pName);
    }

    /**
     * Returns a <code>String</code> representation of this object.
     */
    @Override
	public String toString() {
        StringBuffer sb = new StringBuffer("ActionClassLoader[");

        for (int i = 0; i < mRepositories.length; i++) {
            if (i > 0) {
                sb.append(File.pathSeparator);
            }

            sb.append(mRepositories[i]);
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * Loads the class file of the given class from a directory repository.
     */
    private Class loadClassFromDirectory(File pDirectory,
                                         String pName) {
        // For example, "a.b.C" becomes "a/b/C.class" under the directory, using the platform
        // separator.
        String filename = pName.replace('.', File.separatorChar) +
                          ".class";
        File classFile = new File(pDirectory, filename);

        if (classFile.exists() && classFile.canRead()) {
            byte[] buffer = new byte[(int) classFile.length()];
            InputStream is = null;

            try {
                is = new BufferedInputStream(new FileInputStream(classFile));
                is.read(buffer);
                is.close();
                is = null;

                // Any Throwable is caught here, including a LinkageError from defineClass. The
                // error is reported and null is returned, so the search moves on to the next
                // repository.
                return defineClass(pName, buffer, 0, buffer.length);
            } catch (Throwable t) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable u) {
                        errorHandler.handleException(u, 4, this,
                                "loadClassFromDirectory", "", "RuntimeException");
                    }
                }

                errorHandler.handleException(t, 4, this,
                                             "loadClassFromDirectory", "",
                                             "RuntimeException");

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Loads the class entry of the given class from a jar repository.
     */
    private Class loadClassFromJarFile(File pJar,
                                       String pName) {
        // Zip entry names always use '/', whatever the platform.
        String filename = pName.replace('.', '/') +
                          ".class";

        ZipFile jarFile = null;
        ZipEntry jarEntry = null;
        InputStream is = null;

        try {
            // The jar is opened again on every lookup and closed before returning.
            jarFile = new ZipFile(pJar);

            if (jarFile == null) {
                return null;
            }

            jarEntry = jarFile.getEntry(filename);

            if (jarEntry == null) {
                jarFile.close();

                return null;
            }

            byte[] buffer = new byte[(int) jarEntry.getSize()];
            is = new BufferedInputStream(jarFile.getInputStream(
                                                 jarEntry));
            is.read(buffer);
            is.close();
            is = null;
            jarFile.close();
            jarFile = null;

            return defineClass(pName, buffer, 0, buffer.length);
        } catch (Throwable t) {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable u) {
                    errorHandler.handleException(u, 4, this,
                            "loadClassFromJarFile", "", "RuntimeException");
                }
            }

            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Throwable u) {
                    errorHandler.handleException(u, 4, this,
                            "loadClassFromJarFile", "", "RuntimeException");
                }
            }

            errorHandler.handleException(t, 4, this,
                                         "loadClassFromJarFile", "",
                                         "RuntimeException");

            return null;
        }
    }

    /**
     * Returns a file URL for the resource if it exists in the directory repository.
     */
    private URL loadResourceFromDirectory(File pDirectory,
                                          String pName) {
        // Resource names use '/'. They are converted to the platform separator to build the file
        // path.
        String filename = pName.replace('/', File.separatorChar);
        File resourceFile = new File(pDirectory, filename);

        if (resourceFile.exists() && resourceFile.canRead()) {
            try {
                return new URL("file:" +
                                resourceFile.getAbsolutePath());
            } catch (MalformedURLException e) {
                errorHandler.handleException(e, 4, this,
                        "loadResourceFromDirectory", "", "RuntimeException");
            }
        }

        return null;
    }

    /**
     * Returns a jar URL for the resource if it exists in the jar repository.
     */
    private URL loadResourceFromJarFile(File pJar,
                                        String pName) {
        ZipFile jarFile = null;
        ZipEntry jarEntry = null;

        try {
            jarFile = new ZipFile(pJar);

            // The entry is only checked for existence. The jar is closed before the URL is
            // returned, and in a jar URL "!/" separates the jar path from the entry name.
            jarEntry = jarFile.getEntry(pName);
            jarFile.close();

            if (jarEntry == null) {
                return null;
            }

            try {
                return new URL("jar:file:" +
                                pJar.getAbsolutePath() + "!/" + pName);
            } catch (MalformedURLException e) {
                errorHandler.handleException(e, 4, this,
                        "loadResourceFromJarFile", "", "RuntimeException");

                return null;
            }
        } catch (Throwable t) {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Throwable u) {
                    errorHandler.handleException(u, 4, this,
                            "loadResourceFromJarFile", "", "RuntimeException");
                }
            }

            errorHandler.handleException(t, 4, this,
                    "loadResourceFromJarFile", "", "RuntimeException");

        }

        return null;
    }

    /**
     * Lookup is child-first: this loader's repositories are searched before the parent, so a class
     * found in a repository takes precedence over one the parent can see. The method is
     * synchronized so that two threads cannot define the same class twice through this loader.
     */
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class c = findLoadedClass(name);
        if (c == null) {
            try {
                c = findClass(name);
            } catch (ClassNotFoundException e) {
                // ignore error, try to load from parent ClassLoader
            }
        }
        if (c == null) {
            // Only classes found in no repository are delegated to the parent.
            return super.loadClass(name, resolve);
        }
        if (resolve) {
            resolveClass(c);
        }
        return c;
    }
}
