/*
 * Creates attributes whose value is the id of another element. Each attribute checks that
 * reference when it is processed, and the check can limit which element names the reference may
 * point to.
 */
package net.zennonix.compiler;

public class RefAttributeCreator extends Creator {
	private String[] refNames ;
	
	private String refNS ;
	
	public RefAttributeCreator(String refNS,String refNames) {
		this(null,refNS,refNames) ;
	}
	
	public RefAttributeCreator(String namespace,String refNS,String refNames) {
		super(namespace) ;
		// The names are separated by " | ", so "case | tab" gives ["case","tab"]. A null refNames
		// accepts any element name.
		this.refNames = refNames != null ? refNames.split(" \\| ") : null ;
		this.refNS = refNS ;
	}

	public XNode create(String localName) {
		return new RefAttribute(getNamespace(),localName,refNS,refNames) ;
	}
	
	public class RefAttribute extends XNode {
		private String[] refNames ;
		
		public RefAttribute(String namespace,String localName,String refNS,String[] refNames) {
			super(Type.attribute) ;
			setNamespaceURI(namespace) ;
			setNodeName(localName) ;
			this.refNames = refNames ;
		}

		/**
		 * The id is looked up at process time, not at creation, so the id map may already hold
		 * elements that appear later in the source. A missing id gives an error. With a name list
		 * such as ["case","tab"], a found element with any other name gives a second kind of
		 * error.
		 */
		public void process() {
			String refId = getNodeValue() ;
			XElement e = getOwnerDocument().getElementById(refId) ;
			if (e == null) {
				Context.getInstance().addError(this,"Element " + refId + " not found") ;
			} else {
				if (refNames != null) {
					boolean found = false ;
					for(String name : refNames) {
						if (e.getNodeName().equals(name)) {
							found = true ;
							break ;
						}
					}
					if (!found)
						Context.getInstance().addError(this,"Element " + refId + " must be " + java.util.Arrays.toString(refNames)) ;
				}
			}
		}
	}
}
