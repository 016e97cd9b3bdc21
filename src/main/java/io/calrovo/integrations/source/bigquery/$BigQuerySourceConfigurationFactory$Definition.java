package io.calrovo.integrations.source.bigquery;

import io.calrovo.cdk.command.FeatureFlag;
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiAvailability;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Micronaut bean definition for {@link BigQuerySourceConfigurationFactory}.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $BigQuerySourceConfigurationFactory$Definition extends
                                                          AbstractInitializableBeanDefinitionAndReference {

    /**
     * Class Type: io.calrovo.integrations.source.bigquery.BigQuerySourceConfigurationFactory
     */
    @SuppressWarnings("unchecked")
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
                                                                                               Map.of(
                                                                                                      "jakarta.inject.Singleton",
                                                                                                      Map.of()),
                    Map.of("jakarta.inject.Scope", Map.of()),
                    Map.of("jakarta.inject.Scope", Map.of()),
                    Map.of("jakarta.inject.Singleton", Map.of()),
                    Map.of(
                           "jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
                    false,
                    false);

    private static Throwable FAILURE;

    private static MethodOrFieldReference CONSTRUCTOR;

    private static Map TYPE_ARGUMENTS;

    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
                                                                                                                                        Optional
                                                                                                                                                .of("jakarta.inject.Singleton"),
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        true,
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        false);

    static {
        try {
            CONSTRUCTOR =
                    new MethodReference(BigQuerySourceConfigurationFactory.class,
                                        "<init>", new Argument[] {
                                                                  Argument.of(Set.class,
                                                                              "featureFlags",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            Map.of(),
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            false,
                                                                                                            false),
                                                                              Argument.of(FeatureFlag.class,
                                                                                          "E")),
                                                                  Argument.of(String.class,
                                                                              "dataChannelMedium",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "io.micronaut.context.annotation.Value",
                                                                                                                   Map.of(
                                                                                                                          "value",
                                                                                                                          "${calrovo.connector.data-channel.medium}"),
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "jakarta.inject.Qualifier",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "jakarta.inject.Qualifier",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "io.micronaut.context.annotation.Value",
                                                                                                                   Map.of(
                                                                                                                          "value",
                                                                                                                          "${calrovo.connector.data-channel.medium}"),
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "jakarta.inject.Qualifier",
                                                                                                                   List.of("io.micronaut.context.annotation.Value")),
                                                                                                            true,
                                                                                                            false),
                                                                              null),
                                                                  Argument.of(List.class,
                                                                              "socketPaths",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "io.micronaut.context.annotation.Value",
                                                                                                                   Map.of(
                                                                                                                          "value",
                                                                                                                          "${calrovo.connector.data-channel.socket-paths}"),
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "jakarta.inject.Qualifier",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "jakarta.inject.Qualifier",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "io.micronaut.context.annotation.Value",
                                                                                                                   Map.of(
                                                                                                                          "value",
                                                                                                                          "${calrovo.connector.data-channel.socket-paths}"),
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(
                                                                                                                   "jakarta.inject.Qualifier",
                                                                                                                   List.of("io.micronaut.context.annotation.Value")),
                                                                                                            true,
                                                                                                            false),
                                                                              Argument.of(String.class,
                                                                                          "E")),
                                                                  Argument.of(BigQueryReadApiAvailability.class,
                                                                              "readApiAvailability",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            Map.of(),
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nullable",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            false,
                                                                                                            false),
                                                                              null)
                                        }, new DefaultAnnotationMetadata(
                                                                         Map.of(
                                                                                "jakarta.annotation.Nonnull",
                                                                                Map.of(),
                                                                                "jakarta.inject.Inject",
                                                                                Map.of()),
                                                                         Map.of(), Map.of(),
                                                                         Map.of(
                                                                                "jakarta.annotation.Nonnull",
                                                                                Map.of(),
                                                                                "jakarta.inject.Inject",
                                                                                Map.of()),
                                                                         Map.of(), false,
                                                                         false));
            TYPE_ARGUMENTS = Map
                    .of(
                        "io.calrovo.cdk.command.SourceConfigurationFactory",
                        new Argument[] {
                                        Argument
                                                .of(BigQuerySourceConfigurationSpecification.class,
                                                    "I"),
                                        Argument
                                                .of(BigQuerySourceConfiguration.class,
                                                    "O")
                        },
                        "io.calrovo.integrations.source.bigquery.BigQuerySourceConfigurationFactory",
                        new Argument[] {});
        } catch (Throwable e) {
            FAILURE = e;
            TYPE_ARGUMENTS = null;
        }
    }

    /**
     * Loads the bean definition.
     */
    @Override
    public BeanDefinition load() {
        return new $BigQuerySourceConfigurationFactory$Definition();
    }

    @Override
    public boolean isEnabled(BeanContext context) {
        return true;
    }

    @Override
    public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
        return true;
    }

    /**
     * Builds the bean instance. Missing optional arguments are passed as null and flagged in the
     * default-arguments mask of the Kotlin constructor.
     *
     * @param resolutionContext The resolution context
     * @param context           The bean context
     * @return The bean instance
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        final MethodReference constructorDef = (MethodReference) CONSTRUCTOR;
        return new BigQuerySourceConfigurationFactory(
                                                      (Set) super
                                                              .getBeansOfTypeForConstructorArgument(
                                                                                                    resolutionContext,
                                                                                                    context,
                                                                                                    0,
                                                                                                    constructorDef
                                                                                                            .arguments[0]
                                                                                                                    .getTypeParameters()[0],
                                                                                                    null),
                                                      (String) super
                                                              .getPropertyPlaceholderValueForConstructorArgument(
                                                                                                                 resolutionContext,
                                                                                                                 context,
                                                                                                                 1,
                                                                                                                 "${calrovo.connector.data-channel.medium}"),
                                                      (List) super
                                                              .getPropertyPlaceholderValueForConstructorArgument(
                                                                                                                 resolutionContext,
                                                                                                                 context,
                                                                                                                 2,
                                                                                                                 "${calrovo.connector.data-channel.socket-paths}"),
                                                      (BigQueryReadApiAvailability) super
                                                              .getBeanForConstructorArgument(
                                                                                             resolutionContext,
                                                                                             context,
                                                                                             3,
                                                                                             null),
                                                      (super
                                                              .getBeansOfTypeForConstructorArgument(
                                                                                                    resolutionContext,
                                                                                                    context,
                                                                                                    0,
                                                                                                    constructorDef
                                                                                                            .arguments[0]
                                                                                                                    .getTypeParameters()[0],
                                                                                                    null) != null ? 0 : 1)
                                                              | (super
                                                                      .getPropertyPlaceholderValueForConstructorArgument(
                                                                                                                         resolutionContext,
                                                                                                                         context,
                                                                                                                         1,
                                                                                                                         "${calrovo.connector.data-channel.medium}") != null ? 0 : 2)
                                                              | (super
                                                                      .getPropertyPlaceholderValueForConstructorArgument(
                                                                                                                         resolutionContext,
                                                                                                                         context,
                                                                                                                         2,
                                                                                                                         "${calrovo.connector.data-channel.socket-paths}") != null ? 0 : 4)
                                                              | (super
                                                                      .getBeanForConstructorArgument(
                                                                                                     resolutionContext,
                                                                                                     context,
                                                                                                     3,
                                                                                                     null) != null ? 0 : 8),
                                                      null);
    }

    /**
     * Constructor.
     *
     * @param beanType    The concrete bean type
     * @param constructor The constructor
     */
    protected $BigQuerySourceConfigurationFactory$Definition(Class beanType,
                                                           MethodOrFieldReference constructor) {
        super(beanType, constructor, $ANNOTATION_METADATA, null,
              null, null, null, TYPE_ARGUMENTS, INFO, new Condition[0], new Condition[0],
              FAILURE);
    }

    /**
     * Default constructor, used internally for reference to load the bean
     * definition.
     */
    public $BigQuerySourceConfigurationFactory$Definition() {
        this(BigQuerySourceConfigurationFactory.class, CONSTRUCTOR);
    }
}
