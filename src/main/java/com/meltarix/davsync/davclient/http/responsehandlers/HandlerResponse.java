/*
 * Adapts one plain HTTP response, held by a ResponseHttpResponseHandler, to the WebDAV Response
 * contract. Status, URIs and headers come straight from handler.response. Only two properties are
 * known: the ETag, taken from the ETag header, and calendar data, parsed from the body. Both are
 * offered only for 200, 201 or 204 responses that carry an ETag header. propertyStatus and
 * propertyValue test their cases in the same order, so a property reported as OK has a value, and
 * any other property makes propertyValue throw.
 */
package com.meltarix.davsync.davclient.http.responsehandlers;

import biweekly.io.text.ICalReader;

import com.meltarix.davsync.davclient.DavHeaders;
import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.defaults.Case;
import com.meltarix.davsync.syncframework.defaults.Default;
import com.meltarix.davsync.syncframework.defaults.Switch;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.responsehandlers.StringResponseHandler;
import org.dmfs.jems.predicate.composite.NoneOf;
import org.dmfs.jems.single.adapters.Unchecked;

/**
 * A {@link Response} that represents the plain HTTP response handled by a {@link ResponseHttpResponseHandler}.
 */
class HandlerResponse implements Response {

    /**
     * Each call reads handler.response afresh rather than a copy taken at construction.
     */
    final ResponseHttpResponseHandler handler;


    HandlerResponse(ResponseHttpResponseHandler handler) {
        this.handler = handler;
    }


    @Override
    public URI href() throws IllegalStateException {
        // Uses the response URI, while hrefs() uses the request URI, so the two methods need not
        // return the same value.
        return handler.response.responseUri();
    }


    /**
     * Returns the request URI as the only href of this response.
     *
     * @return a list containing the request {@link URI}
     */
    @Override
    public List<URI> hrefs() throws IllegalStateException {
        return Collections.singletonList(handler.response.requestUri());
    }


    @Override
    public HttpStatus status() {
        return handler.response.status();
    }


    @Override
    public <T> HttpStatus propertyStatus(PropertyType<T> propertyType) throws IllegalStateException {
        // Switch tries the cases from top to bottom and returns the result of the first one whose
        // predicate matches. The status case must stay first, so that, for example, a 404 response
        // with an ETag header still reports NOT_FOUND for GETETAG.
        return
                new Switch<PropertyType<T>, HttpStatus>(

                        // unsuccessful responses have no properties
                        new Case<>(
                                (l) -> {
                                    // True for any status other than 200, 201 and 204, for example
                                    // 207 or 500.
                                    return new NoneOf<>(HttpStatus.OK, HttpStatus.CREATED, HttpStatus.NO_CONTENT).satisfiedBy(status());
                                },
                                (l) -> HttpStatus.NOT_FOUND
                        ),

                        // the ETag is taken from the response headers
                        new Case<>(
                                l -> {
                                    // A 200 response without an ETag header fails this test and
                                    // falls to the Default, which gives NOT_FOUND.
                                    return DavProperties.GETETAG.equals(l) &&
                                            handler.response.headers().contains(DavHeaders.ETAG);
                                },
                                l -> {
                                    return HttpStatus.OK;
                                }
                        ),
                        new Case<>(
                                l -> {
                                    // Calendar data is reported as available when an ETag
                                    // header is present. Anything not matched by a case falls
                                    // through to the Default.
                                    return DavProperties.CALENDAR_DATA.equals(l) &&
                                            handler.response.headers().contains(DavHeaders.ETAG);
                                },
                                l -> HttpStatus.OK
                        ),
                        new Default<>(l -> HttpStatus.NOT_FOUND)
                ).value(propertyType);
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T> T propertyValue(PropertyType<T> propertyType) throws IllegalStateException {
        // Keeps the case order of propertyStatus, but the failing cases throw instead of reporting
        // NOT_FOUND.
        return
                new Switch<PropertyType<T>, T>(
                        // unsuccessful responses have no properties
                        new Case<>(
                                (l) -> {
                                    return new NoneOf<>(HttpStatus.OK, HttpStatus.CREATED, HttpStatus.NO_CONTENT).satisfiedBy(status());
                                },
                                (l) -> {
                                    throw new IllegalStateException("Error request has no properties.");
                                }
                        ),

                        // the ETag is taken from the response headers
                        new Case<>(
                                l -> {
                                    return DavProperties.GETETAG.equals(l) &&
                                            handler.response.headers().contains(DavHeaders.ETAG);
                                },
                                l -> {
                                    // Returns the raw header value without parsing it; the cast to
                                    // T is unchecked and holds only if the GETETAG type matches
                                    // that value's type.
                                    return (T) handler.response.headers().header(DavHeaders.ETAG).value();
                                }
                        ),


                        // the calendar data is parsed from the response body
                        new Case<>(
                                l -> {
                                    return DavProperties.CALENDAR_DATA.equals(l) && handler.response.headers().contains(DavHeaders.ETAG);
                                },
                                l -> {
                                    // Reads the whole body as a string, then parses the first
                                    // iCalendar object in it. Unchecked rethrows any checked
                                    // exception from reading or parsing as an unchecked one.
                                    return (T) new Unchecked<>(() ->
                                            new ICalReader(new StringResponseHandler().handleResponse(handler.response)).readNext()).value();
                                }
                        ),

                        new Default<>(
                                (l) -> {
                                    // Reached for every property other than GETETAG and
                                    // CALENDAR_DATA, and for those two when the ETag header is
                                    // missing.
                                    throw new IllegalStateException("Property not found: " + propertyType.qualifiedName());
                                }
                        )
                ).value(propertyType);
    }
}
