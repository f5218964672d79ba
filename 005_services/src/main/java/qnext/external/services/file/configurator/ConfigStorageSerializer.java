package qnext.external.services.file.configurator;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.binding.ServiceBinding;
import qnext.external.services.common.binding.ValueCodec;
import qnext.external.services.file.ConfigStorageCodec;
import qnext.wizard.newzone.CreateWizard;

/**
    Class for convert this settings in encoded string instance and 
    vice versa from this instance to string.
*/
public class ConfigStorageSerializer extends ServiceBinding {
	/** Codec of the settings. */
	private ConfigStorageCodec codec = null;

    /**
        Constructs codec instance and binding's parents for the instance.

        @param client Parent proxy client instance.
        @param publicFormat First format of the configuration.
        @param privateFormat Second format of the configuration.
    */
	public ConfigStorageSerializer(PeerClient client, ValueCodec publicFormat,
			ValueCodec privateFormat) {
		// The codec is created after the parent is built, so the parent constructor must not call
		// encodeValue or decodeValue.
		super(client, publicFormat, privateFormat);
		this.codec = new ConfigStorageCodec();
	}

    /**
        Constructs codec instance and binding's parents for the instance.

        @param service Parent proxy service instance.
        @param publicFormat First format of the configuration.
        @param privateFormat Second format of the configuration.
    */
	public ConfigStorageSerializer(PeerService service, 
            ValueCodec publicFormat, ValueCodec privateFormat) {
		super(service, publicFormat, privateFormat);
		this.codec = new ConfigStorageCodec();
	}

    /**
        Constructs codec instance and binding's parents for the instance.

        @param configuration Parent proxy configuration instance.
        @param publicFormat First format of the configuration.
        @param privateFormat Second format of the configuration.
    */
	public ConfigStorageSerializer(PeerConfiguration configuration, 
            ValueCodec publicFormat, ValueCodec privateFormat) {
		super(configuration, publicFormat, privateFormat);
		this.codec = new ConfigStorageCodec();
	}

    /**
        Constructs codec instance and binding's parents for the instance.

        @param wizard Parent proxy configuration wizard instance.
        @param publicFormat First format of the configuration.
        @param privateFormat Second format of the configuration.
    */
	public ConfigStorageSerializer(CreateWizard wizard, 
            ValueCodec publicFormat, ValueCodec privateFormat) {
		super(wizard, publicFormat, privateFormat);
		this.codec = new ConfigStorageCodec();
	}

    /** Encode this settings instance to string. 
     *  Description of the method's parameters in parents.
     */
	@Override
	public String encodeValue(Object unencoded, ValueCodec format) {
		// The format argument is ignored; both public and private formats use the same codec. The
		// value must be a KFSConfigStorage or the cast throws ClassCastException.
		return codec.encode((KFSConfigStorage)unencoded);
	}

    /** Decode this settings instance from string. 
     *  Description of the method's parameters in parents.
     */
	@Override
	public Object decodeValue(String encoded, ValueCodec format) {
		// The format is ignored here as well, so any encoded string is decoded the same way
		// regardless of which format it came from.
		return codec.decode(encoded);
	}

}
