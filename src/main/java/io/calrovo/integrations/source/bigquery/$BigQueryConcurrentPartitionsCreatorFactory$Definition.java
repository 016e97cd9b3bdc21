package io.calrovo.integrations.source.bigquery;

import io.calrovo.cdk.read.DefaultJdbcPartition;
import io.calrovo.cdk.read.DefaultJdbcSharedState;
import io.calrovo.cdk.read.DefaultJdbcStreamState;
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiConstants;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPropertyCondition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Micronaut bean definition for {@link BigQueryConcurrentPartitionsCreatorFactory}, enabled only when
 * the JDBC extract mode is "concurrent".
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $BigQueryConcurrentPartitionsCreatorFactory$Definition extends
                                                                  AbstractInitializableBeanDefinitionAndReference {

    /**
     * Class Type: io.calrovo.integrations.source.bigquery.BigQueryConcurrentPartitionsCreatorFactory
     */
    @SuppressWarnings("unchecked")
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
                                                                                               Map.of(
                                                                                                      "io.micronaut.context.annotation.Primary",
                                                                                                      Map.of(),
                                                                                                      "io.micronaut.context.annotation.Requirements",
                                                                                                      Map.of(
                                                                                                             "value",
                                                                                                             new AnnotationValue[] {
                                                                                                                                    new AnnotationValue(
                                                                                                                                                        "io.micronaut.context.annotation.Requires",
                                                                                                                                                        Map
                                                                                                                                                                .of(
                                                                                                                                                                    "property",
                                                                                                                                                                    "calrovo.connector.extract.jdbc.mode",
                                                                                                                                                                    "value",
                                                                                                                                                                    "concurrent"),
                                                                                                                                                        AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                                                                                             }),
                                                                                               "jakarta.inject.Singleton",
                                                                                               Map.of()),
                    Map.of(
                           "jakarta.inject.Qualifier",
                           Map.of(),
                           "jakarta.inject.Scope",
                           Map.of()),
                    Map.of(
                           "jakarta.inject.Qualifier",
                           Map.of(),
                           "jakarta.inject.Scope",
                           Map.of()),
                    Map.of(
                           "io.micronaut.context.annotation.Primary",
                           Map.of(),
                           "io.micronaut.context.annotation.Requirements",
                           Map.of(
                                  "value",
                                  new AnnotationValue[] {
                                                         new AnnotationValue(
                                                                             "io.micronaut.context.annotation.Requires",
                                                                             Map
                                                                                     .of(
                                                                                         "property",
                                                                                         "calrovo.connector.extract.jdbc.mode",
                                                                                         "value",
                                                                                         "concurrent"),
                                                                             AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                                  }),
                           "jakarta.inject.Singleton", Map.of()),
                    Map.of(
                           "jakarta.inject.Qualifier",
                           List.of("io.micronaut.context.annotation.Primary"),
                           "jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
                    false,
                    false);

    private static Throwable FAILURE;

    private static AbstractInitializableBeanDefinition.MethodOrFieldReference CONSTRUCTOR;

    private static Map TYPE_ARGUMENTS;

    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
                                                                                                                                                Optional
                                                                                                                                                        .of("jakarta.inject.Singleton"),
                                                                                                                                                false,
                                                                                                                                                false,
                                                                                                                                                true,
                                                                                                                                                true,
                                                                                                                                                false,
                                                                                                                                                false,
                                                                                                                                                false,
                                                                                                                                                false);

    private static final Condition[] PRE_CONDITIONS;

    private static final Condition[] POST_CONDITIONS;

    static {
        try {
            CONSTRUCTOR =
                    new AbstractInitializableBeanDefinition.MethodReference(BigQueryConcurrentPartitionsCreatorFactory.class,
                                                                            "<init>",
                                                                            new Argument[] {
                                                                                            Argument
                                                                                                    .of(BigQueryJdbcPartitionFactory.class,
                                                                                                        "bigQueryPartitionFactory",
                                                                                                        new DefaultAnnotationMetadata(
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      false,
                                                                                                                                      false),
                                                                                                        null),
                                                                                            Argument
                                                                                                    .of(BigQueryTableTypes.class,
                                                                                                        "tableTypes",
                                                                                                        new DefaultAnnotationMetadata(
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      false,
                                                                                                                                      false),
                                                                                                        null),
                                                                                            Argument
                                                                                                    .of(BigQueryReadApiConstants.class,
                                                                                                        "constants",
                                                                                                        new DefaultAnnotationMetadata(
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      false,
                                                                                                                                      false),
                                                                                                        null),
                                                                                            Argument
                                                                                                    .of(BigQuerySourceOperations.class,
                                                                                                        "operations",
                                                                                                        new DefaultAnnotationMetadata(
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(),
                                                                                                                                      Map.of(
                                                                                                                                             "jakarta.annotation.Nonnull",
                                                                                                                                             Map.of()),
                                                                                                                                      Map.of(),
                                                                                                                                      false,
                                                                                                                                      false),
                                                                                                        null)
                                                                            },
                                                                            new DefaultAnnotationMetadata(
                                                                                                          Map.of(
                                                                                                                 "jakarta.annotation.Nonnull",
                                                                                                                 Map.of()),
                                                                                                          Map.of(),
                                                                                                          Map.of(),
                                                                                                          Map.of(
                                                                                                                 "jakarta.annotation.Nonnull",
                                                                                                                 Map.of()),
                                                                                                          Map.of(),
                                                                                                          false,
                                                                                                          false));
            TYPE_ARGUMENTS = Map
                    .of(
                        "io.calrovo.cdk.read.JdbcPartitionsCreatorFactory",
                        new Argument[] {
                                        Argument.of(DefaultJdbcSharedState.class, "A"),
                                        Argument
                                                .of(DefaultJdbcStreamState.class, "S"),
                                        Argument.of(DefaultJdbcPartition.class, "P")
                        },
                        "io.calrovo.cdk.read.PartitionsCreatorFactory",
                        new Argument[] {},
                        "io.calrovo.integrations.source.bigquery.BigQueryConcurrentPartitionsCreatorFactory",
                        new Argument[] {});
        } catch (Throwable e) {
            FAILURE = e;
            TYPE_ARGUMENTS = null;
        }
        PRE_CONDITIONS = new Condition[] {
            new MatchesPropertyCondition("calrovo.connector.extract.jdbc.mode",
                                         "concurrent", null,
                                         MatchesPropertyCondition.Condition.EQUALS)
        };
        POST_CONDITIONS = new Condition[] {};
    }

    /**
     * Loads the bean definition.
     */
    @Override
    public BeanDefinition load() {
        return new $BigQueryConcurrentPartitionsCreatorFactory$Definition();
    }

    /**
     * Builds the bean instance.
     *
     * @param resolutionContext The resolution context
     * @param context           The bean context
     * @return The bean instance
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        return new BigQueryConcurrentPartitionsCreatorFactory(
                                                              (BigQueryJdbcPartitionFactory) super
                                                                      .getBeanForConstructorArgument(
                                                                                                     resolutionContext,
                                                                                                     context,
                                                                                                     0,
                                                                                                     null),
                                                              (BigQueryTableTypes) super
                                                                      .getBeanForConstructorArgument(
                                                                                                     resolutionContext,
                                                                                                     context,
                                                                                                     1,
                                                                                                     null),
                                                              (BigQueryReadApiConstants) super
                                                                      .getBeanForConstructorArgument(
                                                                                                     resolutionContext,
                                                                                                     context,
                                                                                                     2,
                                                                                                     null),
                                                              (BigQuerySourceOperations) super
                                                                      .getBeanForConstructorArgument(
                                                                                                     resolutionContext,
                                                                                                     context,
                                                                                                     3,
                                                                                                     null));
    }

    /**
     * Constructor.
     *
     * @param beanType    The concrete bean type
     * @param constructor The constructor
     */
    protected $BigQueryConcurrentPartitionsCreatorFactory$Definition(Class beanType,
                                                                   AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $ANNOTATION_METADATA,
              null, null, null, null, TYPE_ARGUMENTS, INFO, PRE_CONDITIONS,
              POST_CONDITIONS, FAILURE);
    }

    /**
     * Default constructor, used internally for reference to load the bean
     * definition.
     */
    public $BigQueryConcurrentPartitionsCreatorFactory$Definition() {
        this(BigQueryConcurrentPartitionsCreatorFactory.class, CONSTRUCTOR);
    }
}
