/*
 * Holds a resource name with an optional namespace and base path, and derives a path and a
 * qualified name, ns:name or just the name when the namespace is empty. The setters keep the
 * qualified name in step; the four-argument and copy constructors take it as given.
 */
package PelvoRia;

class ResourceLocator
{
	public String resourceName;
	public String namespace;
	public String basePath;
	public String qualifiedName;


	public ResourceLocator()
	{
		resourceName = "";
		namespace = "";
		basePath = "";
		qualifiedName = "";
	}


	public ResourceLocator(String name)
	{
		resourceName = name;
		namespace = "";
		basePath = "";
		qualifiedName = name;
	}


	public ResourceLocator(String ns, String res, String base)
	{
		resourceName = res;
		basePath = base;
		setNamespace(ns);
	}


	public ResourceLocator(String namespace, String resource, String basePath, String name)
	{
		this.resourceName = resource;
		this.namespace = namespace;
		this.basePath = basePath;
		this.qualifiedName = name;
	}


	public ResourceLocator(ResourceLocator locator)
	{
		resourceName = locator.resourceName;
		namespace = locator.namespace;
		basePath = locator.basePath;
		qualifiedName = locator.qualifiedName;
	}


	public String getPath()
	{
		String path = resourceName;

		if (basePath.length() > 0  &&
			!basePath.endsWith("/"))
		{
			path = "/" + path;
		}

		return basePath + path;
	}


	public void setNamespace(String ns)
	{
		namespace = ns;

		if (namespace.length() > 0)
		{
			qualifiedName = namespace + ":" + resourceName;
		}

		else
		{
			qualifiedName = resourceName;
		}
	}

	public void setResourceName(String res)
	{
		resourceName = res;
		setNamespace(namespace);
	}


	public boolean matches(String nameOrPath)
	{
		return	(qualifiedName.equalsIgnoreCase(nameOrPath)  ||
				resourceName.equalsIgnoreCase(nameOrPath)  ||
				nameOrPath.equalsIgnoreCase(getPath()));
	}
}
