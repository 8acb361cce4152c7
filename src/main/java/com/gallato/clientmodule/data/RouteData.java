package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataRoute;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.StringUtils;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * List of control points
 * <p>
 * See {@link #subscribe(com.gallato.clientmodule.Race, ICallbackData)}
 * 
 */
public class RouteData extends TimeObject {
    /**
     * The logger is passed to the lookup helpers so they can report IDs they cannot resolve.
     */
    private final static Logger logger = Logger.getLogger(RouteData.class);

    private static AttachmentKeys attKeys = new AttachmentKeys();

    /**
     * Get a new key for accessing user-defined attachments to {@link RouteData} instances.
     */
    public static AttKey newAttKey() {
        return attKeys.newKey();
    }
    
    /**
     * The list is wrapped as unmodifiable, but the wrapper reads through to the list passed in, so
     * changes made by the caller through that list still show here.
     */
    private final List<ControlPoint> points;
    
    /**
     * Constructor
     * 
     * @param timestamp see {@link TimeObject#TimeObject(long)}
     */
    public RouteData(List<ControlPoint> points, long timestamp) {
        super(timestamp);
        this.points = Collections.unmodifiableList(points);
    }

    /**
     * Get list of control points making this route
     */
    public List<ControlPoint> getPoints() {
        return points;
    }
    
    /**
     * Receive latest route data as it is posted.
     * <pre>{@code
        ICallbackData<Route,RouteData> callbackRoutes = new ICallbackData<Route,RouteData>() {
            public void gotData(Route route, RouteData data, boolean currentItems) {
                System.out.println("RoutesData.TEST: " + route + ", " + data);
            }
        };
        TypeController controllerRoutes = RouteData.subscribe(race, callbackRoutes);
     * }</pre>
     * 
     * @return controller to manage subscription - never null.
     */
    public static TypeController subscribe(final Race race, final ICallbackData<Route,RouteData> callback) {
        final Event event = race.getEvent();

        // Routes are delivered as latest data under type 35 and are scoped to the race.
        return new LatestDataController(new TypeDescriptor(event.getId(),race.getId(),35), new ILatestDataReceiver() {
            @Override
            public final void latestData(DataLatestBytes bytes, boolean upToDate) {

                DataRoute dataObj = new DataRoute(bytes);
                
                // If the route identifier cannot be resolved, the update is dropped and the
                // callback is not called.
                Route route = Helpers.lookupRoute(event, dataObj.getIdentifier(), logger);

                if (route != null) {

                    // replace IDs with control point objects
                    List<UUID> array = dataObj.getPoints();
                    // Points are looked up in the same order as their IDs, which keeps the order
                    // of the route.
                    List<ControlPoint> points = new ArrayList<>(array.size());
                    
                    for (UUID uuid : array) {
                        ControlPoint point = Helpers.lookupControlPoint(event, uuid, logger);
                        // The result of the point lookup is added without a null check, so an
                        // unresolved ID could leave a null entry in the list.
                        points.add(point);
                    }

                    callback.gotData(route, new RouteData(points, dataObj.getTimestamp()), upToDate);
                }
            }
        });
    }
    
    @Override
    public String toString() {
        return "time " + super.toString() + ", points " + StringUtils.merge(points, " -> ");
    }
    
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            if (o instanceof RouteData) {
                RouteData that = (RouteData)o;
                // Routes are equal when their timestamps match and their point lists compare equal
                // in order.
                if (Comparators.equalLists(this.points, that.points)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the timestamp, in line with the superclass contract.
        return super.hashCode();
    }    
}
