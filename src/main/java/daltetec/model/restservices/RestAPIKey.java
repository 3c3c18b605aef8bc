package daltetec.model.restservices;

import java.util.Date;
import java.util.Objects;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IDeletable;
import scanclient.model.UuidUtil;
import scanclient.util.EncryptUtils;
import scanclient.util.StringUtils;

import daltetec.licensing.volumelic.FeatureType;

/**
 * Model für Rest Api Keys
 */
public class RestAPIKey extends AbstractVersionedEntity implements IDeletable
{
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------
    private String description;
    
    /**
     * Der API Key wird in verschlüsselter Form gehalten. Gesetzt wird er im 
     * Klartext über assignApiKey, abgerufen im Klartext über 
     * getApiKeyDecrypted. Der Setter ist daher privat.
     */
    private String apiKey;
    
    /**
     * A maximum of -1 means no limit; the getAvailable*Tokens methods return -1 for any negative
     * maximum. The consumption counters start at 0.
     */
    private long 
            maxClassificationConsumption = -1,
            classificationConsumption,
            maxExtractionConsumption = -1, 
            extractionConsumption,
            maxFullPageOCRConsumption = -1, 
            fullPageOCRConsumption;
    
    /**
     * Der Zeitpunkt wann der API Key ungültig wird.
     */
    private Date expiresAt;
    
    /**
     * Die IP-Adressen, wo der Request herkommen muss. Ebenso möglich, ist eine 
     * Subnetzmaske. Wenn es keine Einschränkung gibt, bleibt die Property leer.
     */
    private String subnetRestriction;
    
    private boolean deleted;
    
    //--------------------------------------------------------------------------
    //  Getters / Setters
    //--------------------------------------------------------------------------
    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getApiKey()
    {
        return apiKey;
    }
        
    /**
     * Der ApiKey muss verschlüsselt gespeichert werden, wenn er in der 
     * Datenbank gespeichert wird.
     * 
     * @param apiKey der Apikey in verschlüsselter Form
     */
    private void setApiKey( String apiKey )
    {
        // Stores the value exactly as given, with no encryption, unlike assignApiKey.
        this.apiKey = apiKey;
    }
    
    public void assignApiKey( String apiKey )
    {
        // Null or empty input clears the key to null instead of encrypting an empty string. Only
        // the encrypted form is kept.
        this.apiKey = StringUtils.nullOrEmpty( apiKey ) ? null : EncryptUtils.encryptString( apiKey );
    }
    
    public String getApiKeyDecrypted()
    {
        // Returns null when no key is stored, mirroring assignApiKey.
        return StringUtils.nullOrEmpty( this.apiKey ) ? null : EncryptUtils.decryptString( this.apiKey );
    }
    

    public long getMaxClassificationConsumption()
    {
        return maxClassificationConsumption;
    }

    public void setMaxClassificationConsumption( long maxClassificationConsumption )
    {
        this.maxClassificationConsumption = maxClassificationConsumption;
    }
    
    public long getClassificationConsumption()
    {
        return classificationConsumption;
    }

    public void setClassificationConsumption( long classificationConsumption )
    {
        this.classificationConsumption = classificationConsumption;
    }

    public long getMaxExtractionConsumption()
    {
        return maxExtractionConsumption;
    }

    public void setMaxExtractionConsumption( long maxExtractionConsumption )
    {
        this.maxExtractionConsumption = maxExtractionConsumption;
    }

    public long getExtractionConsumption()
    {
        return extractionConsumption;
    }

    public void setExtractionConsumption( long extractionConsumption )
    {
        this.extractionConsumption = extractionConsumption;
    }

    public long getMaxFullPageOCRConsumption()
    {
        return maxFullPageOCRConsumption;
    }

    public void setMaxFullPageOCRConsumption( long maxFullPageOCRConsumption )
    {
        this.maxFullPageOCRConsumption = maxFullPageOCRConsumption;
    }

    public long getFullPageOCRConsumption()
    {
        return fullPageOCRConsumption;
    }

    public void setFullPageOCRConsumption( long fullPageOCRConsumption )
    {
        this.fullPageOCRConsumption = fullPageOCRConsumption;
    }

    public Date getExpiresAt()
    {
        return expiresAt;
    }

    public void setExpiresAt( Date expiresAt )
    {
        this.expiresAt = expiresAt;
    }

    public String getSubnetRestriction()
    {
        return subnetRestriction;
    }

    public void setSubnetRestriction( String subnetRestriction )
    {
        this.subnetRestriction = subnetRestriction;
    }

    @Override
    public boolean isDeleted() 
    {
        return deleted;
    }

    @Override
    public void setDeleted( boolean deleted ) 
    {
        this.deleted = deleted;
    }
       
    //--------------------------------------------------------------------------
    //  Other methods
    //--------------------------------------------------------------------------
    /**
     * Erhöht die Verbrauchswerte der Funktion am ApiKey.
     * 
     * @param value der Wert, um den der Wert erhöht werden muss
     * @param type der FeatureTyp
     */
    public void incrementConsumption( int value, FeatureType type )
    {
        // A null type throws NullPointerException here. No limit is checked, so consumption may
        // exceed its maximum. A negative value lowers the counter.
        switch( type )
        {
            case CLASSIFICATION:
                this.setClassificationConsumption( this.getClassificationConsumption() + value );
            break;
            
            case EXTRACTION:
                this.setExtractionConsumption( this.getExtractionConsumption() + value );
            break;
            
            case FULLPAGEOCR:
                this.setFullPageOCRConsumption( this.getFullPageOCRConsumption() + value );
            break;
            
            // Reached only for FeatureType constants other than the three handled above.
            default:
                throw new IllegalArgumentException( "Unknown type " + type.name() );
        }
    }
    
    /**
     * Erzeugt eine Kopie vom RestAPI Objekt. Dabei wird der API Key neu 
     * generiert.
     * 
     * @return die Kopie
     * 
     * @see AbstractVersionedEntity
     */
    @Override
    public RestAPIKey clone()
    {
        // The copy gets a freshly generated UUID as its key, so it never shares the original key.
        RestAPIKey newObj = ( RestAPIKey ) super.clone();
        newObj.assignApiKey( UuidUtil.generateUuid() );
        return newObj;
    }

    /**
     * Prüft, ob das übergebene {@link RestAPIKey}-Objekt ein Duplikat 
     * des aktuellen Objekts ist. Die aktuellen Verbrauchswerte werden dabei 
     * nicht verglichen.
     * <p>
     * @param other das zu prüfende Objekt
     * 
     * @return boolean
     */
    public boolean equalsWithRestAPIKey( RestAPIKey other ) 
    {
        // Consumption counters are left out, so keys that differ only in usage count as
        // duplicates. The key is compared in its stored form.
        if( this == other )                                                     return true;
        if( other == null )                                                     return false;
        
        if( !Objects.equals( this.description, other.description) )             return false;
        if( !Objects.equals( this.apiKey, other.apiKey) )                       return false;
        if( this.maxClassificationConsumption != other.maxClassificationConsumption ) 
                                                                                return false;
        if( this.maxExtractionConsumption != other.maxExtractionConsumption )
                                                                                return false;
        if( this.maxFullPageOCRConsumption != other.maxFullPageOCRConsumption )
                                                                                return false;
        // Dates are compared by millisecond value. Two nulls pass the reference check; a single
        // null means not equal.
        if( this.expiresAt != other.expiresAt )
        {
            if( this.expiresAt == null )                                        return false;
            if( other.expiresAt == null )                                       return false;
            if( this.expiresAt.getTime() != other.expiresAt.getTime() )         return false;
        }
        if( !Objects.equals( this.subnetRestriction, other.subnetRestriction) ) return false;
        if( this.deleted != other.deleted )                                     return false;
        
        return true;
    }
    
    /**
     * Gibt die Anzahl an derzeit noch verfügbaren Klassifizierungs Tokens zurück.
     * 
     * @return der Wert
     */
    public long getAvailableClassificationTokens()
    {
        // A negative maximum means unlimited and yields -1. Otherwise the result is clamped at 0.
        // Max 100 and used 30 gives 70; max 100 and used 120 gives 0, not -20.
        if( this.maxClassificationConsumption < 0 )
            return -1;
        
        long res = this.maxClassificationConsumption - this.classificationConsumption;
        return res > 0 ? res : 0;
    }
    
    /**
     * Gibt die Anzahl an derzeit noch verfügbaren Extraktion Tokens zurück.
     * 
     * @return der Wert
     */
    public long getAvailableExtractionTokens()
    {
        if( this.maxExtractionConsumption < 0 )
            return -1;
        
        long res = this.maxExtractionConsumption - this.extractionConsumption;
        return res > 0 ? res : 0;
    }
    
    /**
     * Gibt die Anzahl an derzeit noch verfügbaren FullPageOCR Tokens zurück.
     * 
     * @return der Wert
     */
    public long getAvailableFullPageOCRTokens()
    {
        if( this.maxFullPageOCRConsumption < 0 )
            return -1;
        
        long res = this.maxFullPageOCRConsumption - this.fullPageOCRConsumption;
        return res > 0 ? res : 0;
    }
    
    /**
     * Resettet alle Verbräuche der Funktionen.
     */
    public void resetConsumption()
    {
        // Only the usage counters are reset; the maximums and other fields are kept.
        this.classificationConsumption = 0;
        this.extractionConsumption = 0;
        this.fullPageOCRConsumption = 0;
    }
    
    /**
     * Gibt an, ob der API Key ungültig ist aufgrund des Ablaufzeitpunkts. So
     * kann der Zeitpunkt in der Zukunft liegen, der dann irgendwann zu diesem
     * Ablauf führt.
     * 
     * @return boolean
     */
    public boolean hasExpired()
    {
        // The check uses a strict "before", so a key whose expiry equals the current instant is
        // not yet expired. A null expiry never expires.
        if( this.expiresAt != null )
            return this.expiresAt.before( new Date() );

        return false;
    }
}
