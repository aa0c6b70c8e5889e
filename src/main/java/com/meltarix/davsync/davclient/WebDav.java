/*
 * Registers, in the xmlobjects ElementDescriptor registry, the builders that turn WebDAV, CalDAV
 * and CardDAV XML into Java objects, and exposes the descriptors other code needs as constants. A
 * multistatus reply is parsed into Response, PropStat and prop values, and each property element
 * becomes a Property typed by the matching DavProperties constant. All of this runs in static
 * initializers, which Java executes once in textual order when the class is first used. Because of
 * that order, a descriptor passed as a parent to registerWithParents must be declared above the
 * call that uses it.
 */
package com.meltarix.davsync.davclient;

import biweekly.Biweekly;
import biweekly.ICalendar;

import com.meltarix.davsync.davclient.model.builder.PropStatBuilder;
import com.meltarix.davsync.davclient.model.builder.ResourceTypeBuilder;
import com.meltarix.davsync.davclient.model.builder.ResponseBuilder;
import com.meltarix.davsync.davclient.model.builder.ValuePropBuilder;
import com.meltarix.davsync.davclient.model.caldav.ColorProperty;
import com.meltarix.davsync.davclient.model.webdav.BasicProperty;
import com.meltarix.davsync.davclient.model.webdav.Multistatus;
import com.meltarix.davsync.davclient.model.webdav.PropStat;
import com.meltarix.davsync.davclient.model.webdav.Property;
import com.meltarix.davsync.davclient.model.webdav.ResourceType;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.davclient.model.webdav.SyncLevel;
import com.meltarix.davsync.davclient.model.webdav.ValueProp;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.status.StatusLineHttpStatus;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.httpessentials.types.StringMediaType;
import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.builder.AbstractObjectBuilder;
import org.dmfs.xmlobjects.builder.QualifiedNameObjectBuilder;
import org.dmfs.xmlobjects.builder.StringObjectBuilder;
import org.dmfs.xmlobjects.builder.TransientObjectBuilder;
import org.dmfs.xmlobjects.builder.UriObjectBuilder;
import org.dmfs.xmlobjects.pull.ParserContext;
import org.dmfs.xmlobjects.pull.XmlObjectPullParserException;
import org.dmfs.xmlobjects.serializer.SerializerContext;
import org.dmfs.xmlobjects.serializer.SerializerException;
import org.dmfs.xmlobjects.serializer.XmlObjectSerializer;

public final class WebDav {
    /**
     * Namespace shared by the core DAV elements below; CalDAV and CardDAV elements spell out their
     * own namespace inline.
     */
    private static final String NS = "DAV:";

    static {
        // Each property in this block is built from its element text. The text overload of update
        // receives the token and returns a new property, discarding the object passed in. These
        // use register, not registerWithParents, so no parent element is named.
        ElementDescriptor.register(DavProperties.ADDRESS_DATA.qualifiedName(),
                                                  new AbstractObjectBuilder<Property<VCard>>(){
        @Override
        public Property<VCard> update(final ElementDescriptor<Property<VCard>> descriptor,
                                      final Property<VCard> object, 
                                      final String token, 
                                      final ParserContext context)
                                              throws XmlObjectPullParserException {
            // Only the first vCard parsed from the text is kept; any further cards in the same
            // address-data element are dropped.
            return new BasicProperty<VCard>(DavProperties.ADDRESS_DATA, Ezvcard.parse(token).first());
        }           
    });

        ElementDescriptor.register(DavProperties.CALENDAR_DATA.qualifiedName(), 
                                                  new AbstractObjectBuilder<Property<ICalendar>>(){
        @Override
        public Property<ICalendar> update(final ElementDescriptor<Property<ICalendar>> descriptor,
                                          final Property<ICalendar> object,
                                          final String token,
                                          final ParserContext context) {
            // Same rule for calendar data: the text may hold several iCalendar objects, but only
            // the first becomes the value.
            return new BasicProperty<ICalendar>(DavProperties.CALENDAR_DATA, Biweekly.parse(token).first());
        }
    });

        ElementDescriptor.register(DavProperties.GETETAG.qualifiedName(), 
                                                           new AbstractObjectBuilder<Property<String>>() {

        @Override
        public Property<String> update(ElementDescriptor<Property<String>> descriptor,
                        Property<String> object, String token, ParserContext context)
                        throws XmlObjectPullParserException {
            // The ETag is kept verbatim, with no trimming or unquoting, so any quotes the server
            // sends stay in the value.
            return new BasicProperty<String>(DavProperties.GETETAG, token);
        }
    });

        ElementDescriptor.register(DavProperties.DISPLAY_NAME.qualifiedName(),
                    new AbstractObjectBuilder<Property<String>>() {

                        @Override
                        public Property<String> update(ElementDescriptor<Property<String>> descriptor, Property<String> object,
                                        String token, ParserContext context) throws XmlObjectPullParserException {
                            return new BasicProperty<String>(DavProperties.DISPLAY_NAME, token);
                        }
                    });

        ElementDescriptor.register(DavProperties.CALENDAR_COLOR.qualifiedName(),
                    new AbstractObjectBuilder<Property<Integer>>() {

                        @Override
                        public Property<Integer> update(ElementDescriptor<Property<Integer>> descriptor, Property<Integer> object,
                                        String token, ParserContext context) throws XmlObjectPullParserException {
                            // The raw colour text goes to ColorProperty, which must yield the
                            // Integer value that CALENDAR_COLOR declares.
                            return new ColorProperty(DavProperties.CALENDAR_COLOR, token);
                        }
                    });

        ElementDescriptor.register(
            DavProperties.CONTENT_TYPE.qualifiedName(), new AbstractObjectBuilder<Property<MediaType>>() {

                @Override
                public Property<MediaType> update(ElementDescriptor<Property<MediaType>> descriptor, Property<MediaType> object,
                                String token, ParserContext context) throws XmlObjectPullParserException {
                    return new BasicProperty<MediaType>(DavProperties.CONTENT_TYPE, new StringMediaType(token));
                }

                // finish runs when the element closes. object is still null only if no text update
                // arrived, as with an empty <getcontenttype/>, and that case raises a parse
                // exception instead of returning a property without a media type.
                @Override
                public Property<MediaType> finish(ElementDescriptor<Property<MediaType>> descriptor, Property<MediaType> object,
                                ParserContext context) throws XmlObjectPullParserException {
                    if (null == object) {
                        throw new XmlObjectPullParserException("No media type received.");
                    }
                    return object;
                }

            });

        ElementDescriptor.register(DavProperties.GET_CTAG.qualifiedName(),
                    new AbstractObjectBuilder<Property<String>>() {

                        @Override
                        public Property<String> update(ElementDescriptor<Property<String>> descriptor, Property<String> object,
                                        String token, ParserContext context) throws XmlObjectPullParserException {
                            return new BasicProperty<String>(DavProperties.GET_CTAG, token);
                        }

                    });

        // This registration wraps the sync-token text in a Property. SYNC_TOKEN below registers
        // the same name again, with multistatus as parent, and yields a bare String.
        ElementDescriptor.register(DavProperties.SYNC_TOKEN.qualifiedName(),
                    new AbstractObjectBuilder<Property<String>>() {

                        @Override
                        public Property<String> update(ElementDescriptor<Property<String>> descriptor, Property<String> object,
                                        String token, ParserContext context) throws XmlObjectPullParserException {
                            return new BasicProperty<String>(DavProperties.SYNC_TOKEN, token);
                        }
                    });
    }

    /**
     * The home-set builders compare childDescriptor against this exact descriptor, so they only
     * collect hrefs parsed through HREF.
     */
    public static final ElementDescriptor<URI> HREF = 
        ElementDescriptor.register(QualifiedName.get(NS, "href"), UriObjectBuilder.INSTANCE);
    public static final ElementDescriptor<PropStat> PROPSTAT = 
        ElementDescriptor.register(QualifiedName.get(NS, "propstat"), new PropStatBuilder());
    public static final ElementDescriptor<ValueProp> PROP = 
        ElementDescriptor.register(QualifiedName.get(NS, "prop"), new ValuePropBuilder());
    public static final ElementDescriptor<HttpStatus> STATUS = 
        ElementDescriptor.register(QualifiedName.get(NS, "status"), new AbstractObjectBuilder<HttpStatus>() {

            @Override
            public HttpStatus update(ElementDescriptor<HttpStatus> descriptor, HttpStatus v, String token,
                            ParserContext context) throws XmlObjectPullParserException {
                // The element text is a full status line, for example HTTP/1.1 404 Not Found,
                // which StatusLineHttpStatus turns into a status value.
                return new StatusLineHttpStatus(token);
            }

            @Override
            public HttpStatus finish(ElementDescriptor<HttpStatus> descriptor, HttpStatus object,
                            ParserContext context) throws XmlObjectPullParserException {
                // No text means no status line: an empty <status/> raises a parse exception rather
                // than returning null.
                if (object == null) {
                    throw new XmlObjectPullParserException("No status line received.");
                }
                return object;
            }
            
        });
    
    /**
     * Registered under the literal "DAV:" rather than NS; both name the same namespace.
     */
    public static final ElementDescriptor<SyncLevel> SYNC_LEVEL = ElementDescriptor.register(QualifiedName.get("DAV:", "sync-level"),
        new AbstractObjectBuilder<SyncLevel>() {

            @Override
            public SyncLevel update(ElementDescriptor<SyncLevel> descriptor, SyncLevel v, String token,
                            ParserContext context) throws XmlObjectPullParserException {
                throw new RuntimeException("parsing sync-level is not supported yet.");
            }

            @Override
            public void writeChildren(ElementDescriptor<SyncLevel> descriptor, SyncLevel v,
                            XmlObjectSerializer.IXmlChildWriter writer, SerializerContext context) throws SerializerException, IOException {
                // Serialisation writes the level's toString() as the element's only text.
                writer.writeText(v.toString(), context);
            }
            
        });

    public static final ElementDescriptor<Response> RESPONSE = 
        ElementDescriptor.register(QualifiedName.get(NS, "response"), new ResponseBuilder());
    /**
     * The anonymous builder overrides nothing, so multistatus relies entirely on
     * AbstractObjectBuilder's defaults. It must stay above SYNC_TOKEN, which names it as a parent.
     */
    public static final ElementDescriptor<Multistatus> MULTISTATUS = ElementDescriptor.register(
            QualifiedName.get(NS, "multistatus"), new AbstractObjectBuilder<Multistatus>() {
    });

    /**
     * Same qualified name as the sync-token registration in the first static block, but registered
     * with MULTISTATUS as parent and StringObjectBuilder, so this descriptor yields the token as a
     * plain String.
     */
    public static final ElementDescriptor<String> SYNC_TOKEN = ElementDescriptor.registerWithParents(DavProperties.SYNC_TOKEN.qualifiedName(),
                    StringObjectBuilder.INSTANCE, WebDav.MULTISTATUS);

    /**
     * Declared after PROP, which it names as a parent, and before the static block further down
     * that attaches the resource-type children to it. Reading WebDav.PROP any earlier in the file
     * would give null, because static fields are assigned in textual order.
     */
    public static final ElementDescriptor<Property<Set<ResourceType>>> RESOURCE_TYPE = ElementDescriptor.registerWithParents(
                    DavProperties.RESOURCE_TYPE.qualifiedName(), new AbstractObjectBuilder<Property<Set<ResourceType>>>() {

                        @Override
                        public Property<Set<ResourceType>> get(ElementDescriptor<Property<Set<ResourceType>>> descriptor,
                                        Property<Set<ResourceType>> object, ParserContext context)
                                        throws XmlObjectPullParserException {
                            // get() supplies the starting value: a property over a new, empty set,
                            // which update() then fills as child elements arrive.
                            return new BasicProperty<Set<ResourceType>>(DavProperties.RESOURCE_TYPE, new HashSet<ResourceType>(8));
                        }

                        @Override
                        public <V> Property<Set<ResourceType>> update(
                                        ElementDescriptor<Property<Set<ResourceType>>> descriptor, Property<Set<ResourceType>> v,
                                        ElementDescriptor<V> childDescriptor, V childValue, ParserContext context)
                                        throws XmlObjectPullParserException {
                            // Only ResourceType children are added; a child value of any other
                            // type is passed over without error. For example,
                            // <resourcetype><collection/><calendar/></resourcetype> ends with a
                            // two-element set, using the builders registered in the later static
                            // block.
                            if (childValue instanceof ResourceType) {
                                v.value().add((ResourceType) childValue);
                            }
                            return v;
                        }

                    }, WebDav.PROP);

    static {
        // Registered with PROP as parent, and the value comes from a nested href element rather
        // than from text.
        ElementDescriptor.registerWithParents(
                    DavProperties.CURRENT_USER_PRINCIPAL.qualifiedName(), new AbstractObjectBuilder<Property<URI>>() {

                        @Override
                        public <V> Property<URI> update(ElementDescriptor<Property<URI>> descriptor, Property<URI> v,
                                        ElementDescriptor<V> childDescriptor, V childObject, ParserContext context)
                                        throws XmlObjectPullParserException {

                            // Each URI child replaces the property, so with two hrefs the last one
                            // wins. A child whose value isn't a URI raises a parse exception
                            // naming that child's qualified name.
                            if (childObject instanceof URI) {
                                return new BasicProperty<URI>(DavProperties.CURRENT_USER_PRINCIPAL, (URI) childObject);
                            }
                            
                            throw new XmlObjectPullParserException(
                                            String.format("Illegal child element type %s for a current-user-principal property",
                                                            childDescriptor.qualifiedName.toString()));
                        }
                    }, WebDav.PROP);

        // get() starts the address book home set from an empty set, and update() adds each href.
        // Repeated hrefs therefore collapse: two copies of /dav/abook/ give a set of one. Children
        // from other descriptors are passed over.
        ElementDescriptor.registerWithParents(
                    DavProperties.ADDRESSBOOK_HOME_SET.qualifiedName(), new AbstractObjectBuilder<Property<Set<URI>>>() {

                        @Override
                        public Property<Set<URI>> get(ElementDescriptor<Property<Set<URI>>> descriptor, Property<Set<URI>> object,
                                        ParserContext context) throws XmlObjectPullParserException {
                            return new BasicProperty<Set<URI>>(DavProperties.ADDRESSBOOK_HOME_SET, new HashSet<URI>());
                        }

                        @Override
                        public <V> Property<Set<URI>> update(ElementDescriptor<Property<Set<URI>>> descriptor, Property<Set<URI>> v,
                                        ElementDescriptor<V> childDescriptor, V childObject, ParserContext context)
                                        throws XmlObjectPullParserException {
                            Property<Set<URI>> vprop = v;
                            if (childDescriptor == HREF) {
                                Set<URI> vValue = vprop.value();
                                vValue.add((URI) childObject);
                                // A new BasicProperty is built around the same set on each call,
                                // so the set keeps accumulating across children while the wrapper
                                // object changes.
                                vprop = new BasicProperty<Set<URI>>(DavProperties.ADDRESSBOOK_HOME_SET, vValue);
                            }
                            return vprop;
                        }

                    }, WebDav.PROP);

        // Mirrors the address book home set for calendar homes, but tests the child with
        // HREF.equals instead of ==. Both accept children parsed by HREF itself.
        ElementDescriptor.registerWithParents(
            DavProperties.CALENDAR_HOME_SET.qualifiedName(), new AbstractObjectBuilder<Property<Set<URI>>>() {
    
                @Override
                public Property<Set<URI>> get(ElementDescriptor<Property<Set<URI>>> descriptor, Property<Set<URI>> object,
                    ParserContext context) throws XmlObjectPullParserException {
                    return new BasicProperty<Set<URI>>(DavProperties.CALENDAR_HOME_SET, new HashSet<URI>());
                }
    
                @Override
                public <V> Property<Set<URI>> update(ElementDescriptor<Property<Set<URI>>> descriptor, Property<Set<URI>> v,
                    ElementDescriptor<V> childDescriptor, V childObject, ParserContext context)
                    throws XmlObjectPullParserException {
                    Property<Set<URI>> vprop = v;
                    if (HREF.equals(childDescriptor)) {
                        Set<URI> vValue = vprop.value();
                        vValue.add((URI) childObject);
                        vprop = new BasicProperty<Set<URI>>(DavProperties.CALENDAR_HOME_SET, vValue);
                    }
                    return vprop;
                }
    
            }, WebDav.PROP);
    }

    static {
        // Must run after RESOURCE_TYPE is assigned. Each call registers a resource-type element
        // under RESOURCE_TYPE with ResourceTypeBuilder, which is how collection, addressbook and
        // calendar reach that builder's set.
        ElementDescriptor.registerWithParents(QualifiedName.get(NS, "collection"), 
                        ResourceTypeBuilder.INSTANCE, WebDav.RESOURCE_TYPE);
        ElementDescriptor.registerWithParents(QualifiedName.get("urn:ietf:params:xml:ns:carddav", "addressbook"), 
                        ResourceTypeBuilder.INSTANCE, WebDav.RESOURCE_TYPE);
        ElementDescriptor.registerWithParents(QualifiedName.get("urn:ietf:params:xml:ns:caldav", "calendar"), 
                        ResourceTypeBuilder.INSTANCE, WebDav.RESOURCE_TYPE);
    }

    /**
     * privilege uses a TransientObjectBuilder around QualifiedNameObjectBuilder, giving it a
     * QualifiedName value that the privilege-set builder below collects.
     */
    public static final ElementDescriptor<QualifiedName> PRIVILEGE = ElementDescriptor.register(QualifiedName.get(NS, "privilege"),
        new TransientObjectBuilder<QualifiedName>(QualifiedNameObjectBuilder.INSTANCE));

    static {
        // write is registered with QualifiedNameObjectBuilder, so a <write/> element yields a
        // QualifiedName.
        ElementDescriptor.register(QualifiedName.get(WebDav.NS, "write"), QualifiedNameObjectBuilder.INSTANCE);

        // Unlike the home sets, this is registered without a parent. get() starts from a fresh
        // empty set, and each PRIVILEGE child adds one name while other children are ignored.
        // Because the value is a set, two identical privilege entries still leave one name.
        ElementDescriptor.register(
        DavProperties.CURRENT_USER_PRIVILEGE_SET.qualifiedName(), new AbstractObjectBuilder<Property<Set<QualifiedName>>>() {
            

            @Override
            public Property<Set<QualifiedName>> get(ElementDescriptor<Property<Set<QualifiedName>>> descriptor,
                    Property<Set<QualifiedName>> object, ParserContext context)
                    throws XmlObjectPullParserException {
                return new BasicProperty<Set<QualifiedName>>(DavProperties.CURRENT_USER_PRIVILEGE_SET, new HashSet<QualifiedName>());
            }

            @Override
            public <V> Property<Set<QualifiedName>> update(ElementDescriptor<Property<Set<QualifiedName>>> descriptor,
                    Property<Set<QualifiedName>> object, ElementDescriptor<V> childDescriptor, V childObject,
                    ParserContext context) throws XmlObjectPullParserException {
                Property<Set<QualifiedName>> vprop = object;
                if (PRIVILEGE.equals(childDescriptor)) {
                    Set<QualifiedName> vValue = vprop.value();
                    vValue.add((QualifiedName) childObject);
                    vprop = new BasicProperty<Set<QualifiedName>>(DavProperties.CURRENT_USER_PRIVILEGE_SET, vValue);
                }
                return vprop;
            }
        });
    }

}
