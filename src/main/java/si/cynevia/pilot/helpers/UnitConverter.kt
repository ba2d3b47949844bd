/*
 * Converts metric lengths and areas to imperial values, matching a unit pair and delegating to one
 * fixed-factor method; the enums carry display symbols.
 */
package si.cynevia.pilot.helpers

class UnitConverter {

    enum class UNIT_TYPE(){
        METRIC,
        IMPERIAL
    }



    enum class METRIC_UNIT(val symbol: String){
        CM("cm"),
        M("m"),
        M2("m²"),
        A("a"),
        HA("ha")
    }

    enum class IMPERIAL_UNIT(val symbol: String){
        IN("in"),
        FT("ft"),
        FT2("ft2")
    }



    /**
     * Five pairs are handled: cm to in, m to ft, and m², a and ha to ft². Any other pair, such as
     * M with IN, throws IllegalArgumentException.
     */
    fun convertMetricToImperial(metricValue: Double, metricUnit: METRIC_UNIT, imperialUnit: IMPERIAL_UNIT): Double {
        if(metricUnit == METRIC_UNIT.CM && imperialUnit == IMPERIAL_UNIT.IN) {
            return this.convertCentimetersToInch(metricValue)
        } else if (metricUnit == METRIC_UNIT.M && imperialUnit == IMPERIAL_UNIT.FT) {
            return this.convertMetersToFeet(metricValue)
        } else if (metricUnit == METRIC_UNIT.M2 && imperialUnit == IMPERIAL_UNIT.FT2) {
            return this.convertSquareMetersToSquareFeet(metricValue)
        } else if (metricUnit == METRIC_UNIT.A && imperialUnit == IMPERIAL_UNIT.FT2) {
            return this.convertArToSquareFeet(metricValue)
        } else if (metricUnit == METRIC_UNIT.HA && imperialUnit == IMPERIAL_UNIT.FT2) {
            return this.convertHectaresToSquareFeet(metricValue)
        } else {
            throw IllegalArgumentException("Not supported unit pair ${metricUnit} , ${imperialUnit}")
        }
    }

    fun convertArToSquareFeet(ars: Double): Double {
        // One are is 100 m² and one hectare is 10,000 m², so these factors are square feet per m²
        // scaled by 100 and 10,000.
        return ars * 1076.391
    }

    fun convertCentimetersToInch(centimeters: Double): Double {
        return centimeters / 2.54
    }

    /**
     * Reverses convertMetersToFeet with the same 0.3048 meters per foot; convertMetricToImperial
     * never calls it.
     */
    fun convertFeetToMeters(feet: Double): Double {
        return feet * 0.3048
    }

    fun convertHectaresToSquareFeet(hectares: Double): Double {
        return hectares * 107639.104
    }

    fun convertMetersToFeet(meters: Double): Double {
        return meters / 0.3048
    }

    fun convertSquareMetersToSquareFeet(squareMeters: Double): Double {
        return squareMeters * 10.764
    }


}
