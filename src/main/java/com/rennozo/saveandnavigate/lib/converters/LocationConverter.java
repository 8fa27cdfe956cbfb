/*
 * Contract shared by the format converters: generateData turns locations and tracks into file
 * bytes, and parseData turns such bytes back into a ParseResult.
 */
package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;

import java.util.List;

public interface LocationConverter {
    byte[] generateData(List<LocationInfo> data, List<Track> tracks) throws ParsingException;

    ParseResult parseData(byte[] inputData) throws ParsingException;
}
