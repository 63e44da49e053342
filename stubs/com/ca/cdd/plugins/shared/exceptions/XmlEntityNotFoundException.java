// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.exceptions;

/**
 * An XPath that matched nothing.
 */
public class XmlEntityNotFoundException extends GenericPluginException {
    private static final long serialVersionUID = 1L;

    public XmlEntityNotFoundException(String xpath) {
        super(String.format("No XML entity matches [%s]", xpath));
    }
}
