package com.ibm.amit.api.output.sdo.util;

import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.SdoPackage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Writes and reads the output model as XML, one document root per call,
 * through {@link SdoResourceFactoryImpl}. Every call works on a resource of
 * its own, so the instance may be shared between threads.
 */
public class SdoResourceUtil {

    private static final SdoResourceUtil INSTANCE = new SdoResourceUtil();

    private static final URI RESOURCE_URI = URI.createURI("amit-output.sdo");

    private static final Map SAVE_OPTIONS = Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8");

    private final SdoResourceFactoryImpl resourceFactory = new SdoResourceFactoryImpl();

    private SdoResourceUtil() {
        // Initialize the model: the package registers its namespace for loading.
        SdoPackage.eINSTANCE.eClass();
    }

    public static SdoResourceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the XML declaration and the root's element to the stream,
     * and leaves the stream open.
     */
    public void save(DocumentRoot root, OutputStream os) throws IOException {
        Resource resource = resourceFactory.createResource(RESOURCE_URI);
        resource.getContents().add(root);
        try {
            resource.save(os, SAVE_OPTIONS);
        }
        finally {
            resource.getContents().remove(root);
        }
    }

    /**
     * Reads one document, as written by {@link #save}, from the stream.
     */
    public DocumentRoot load(InputStream is) throws IOException {
        Resource resource = resourceFactory.createResource(RESOURCE_URI);
        resource.load(is, null);
        return (DocumentRoot)resource.getContents().get(0);
    }
}
